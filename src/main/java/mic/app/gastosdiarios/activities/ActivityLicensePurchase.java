/*
 * Shows the licence offer and, when the buy button is pressed, runs a purchase through
 * PurchaseManager and reports in textOffer whether it completed.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class ActivityLicensePurchase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchase);

        PurchaseManager purchaseManager = new PurchaseManager(this);
        TextView textOffer = findViewById(R.id.textOffer);
        // purchaseLicense runs synchronously inside the click handler, and its boolean picks which
        // message is shown; BillingStore.purchase returns false, so LicenseTest expects the
        // not-completed text.
        findViewById(R.id.buttonBuy).setOnClickListener(v -> textOffer.setText(purchaseManager.purchaseLicense()
                ? R.string.purchase_completed : R.string.purchase_not_completed));
    }
}
