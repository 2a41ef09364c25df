/*
 * Stand-in for the rewarded-ad network, which is not rebuilt here. By default it has no ad to
 * serve; only a test's own call to serveAdForTest makes it serve one.
 */
package standin;

public final class AdNetwork {

    // null: no ad; else whether the served ad is watched to the end.
    private static Boolean watchedToEnd;

    private AdNetwork() {
    }

    /**
     * For tests only: serve an ad on each request, watched to the end or not; null serves none.
     */
    public static void serveAdForTest(Boolean watchedToEnd) {
        AdNetwork.watchedToEnd = watchedToEnd;
    }

    /**
     * The ad loaded for the unit id, or null when none is available.
     */
    public static RewardedAd load(String adUnitId) {
        return watchedToEnd == null ? null : new RewardedAd(watchedToEnd);
    }

    public static final class RewardedAd {
        private final boolean watchedToEnd;

        private RewardedAd(boolean watchedToEnd) {
            this.watchedToEnd = watchedToEnd;
        }

        /**
         * Shows the ad; true when it was watched to the end.
         */
        public boolean show() {
            return watchedToEnd;
        }
    }
}
