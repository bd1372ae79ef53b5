// Stand-in for the RevMob SDK (an ad service that is not rebuilt here): the listeners for caching and getting an ad.
package rm.com.android.sdk;

public interface RmListener {
    interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String message);
    }

    interface Get {
        void onRmAdDisplayed();

        void onRmAdFailed(String message);

        void onRmAdDismissed();

        void onRmAdClicked();
    }
}
