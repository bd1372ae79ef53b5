/*
 * Chooses and builds a native ad provider by reflection from a numeric provider id. The
 * constructor fills a fixed table from id to provider class name. create looks up that name, skips
 * providers disabled for the "native" type, loads the class and asks its static
 * isProviderInstalled, and only then calls its five-argument constructor. The provider is returned
 * only if its Google Play Services version is valid; every other path returns null.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NativeAdProviderSelectorBase {

	/**
	 * Provider id to fully qualified class name; an id absent from it makes create return null
	 * without any reflection.
	 */
	private Map<Integer, String> providerMap;

	NativeAdProviderSelectorBase (){
		this.providerMap = new HashMap<Integer, String>();
		providerMap.put(8, "co.welvito.nativeads.ApplovinNativeAdProvider");
		providerMap.put(6, "co.welvito.nativeads.InMobiNativeAdProvider");
		providerMap.put(21, "co.welvito.nativeads.MyTargetNativeAdProvider");
		providerMap.put(3, "co.welvito.nativeads.SmaatoNativeAdProvider");
		providerMap.put(26, "co.welvito.nativeads.YandexNativeAdProvider");
		providerMap.put(7, "co.welvito.nativeads.AdMobNativeAdProvider");
		providerMap.put(5, "co.welvito.nativeads.StartAppNativeAdProvider");
		providerMap.put(23, "co.welvito.nativeads.AvocarrotNativeAdProvider");
		providerMap.put(31, "co.welvito.nativeads.FacebookNativeAdProvider");
		providerMap.put(18, "co.welvito.nativeads.MoPubNativeAdProvider");
		providerMap.put(11, "co.welvito.nativeads.RevMobNativeAdProvider");
	}

	protected NativeAdProvider create(Context context, int providerId, AdProviderDTO provider,
                                      NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener onAdLoadListener){
		WelviToContext aContext = nativeAdsManager.getWelviToContext();
		String providerName = provider.getProviderName();
		NativeAdProvider nativeAdProvider = null;
		String className = this.providerMap.get(providerId);
		if (className != null && !aContext.isProviderDisabled("native", providerName)) {
			try {
				// Throws ClassNotFoundException when the class is absent, or NoClassDefFoundError
				// when a class it depends on is missing; both are logged below as not installed.
				Class clazz = Class.forName(className);
				// The method is static and package-private, so it is made accessible and invoked
				// with a null receiver.
				Method method = clazz.getDeclaredMethod("isProviderInstalled");
				method.setAccessible(true);
				boolean installed = (Boolean) method.invoke(null);

				if (installed) {
					AdsATALog.i("==== Native Provider " + provider.getProviderName() +
							" is installed");
					// The parameter types must match the provider constructor exactly, including
					// boxed Integer for the id, or NoSuchMethodException leads to a null result.
					Constructor constructor = clazz.getDeclaredConstructor(
							new Class[]{Context.class, Integer.class, AdProviderDTO.class,
									NativeAdsManager.class, NativeAdProvider.OnAdLoadListener.class});
                    nativeAdProvider = (NativeAdProvider) constructor.newInstance(context,
                            providerId, provider, nativeAdsManager, onAdLoadListener);
                    // The provider's constructor has already run by now, but the provider is
                    // discarded if its required Play Services major version is not met.
                    if (aContext.isGooglePlayServicesValidForProvider(
                            nativeAdProvider.getSupportedGooglePlayServicesMajorVersion())) {
                        return nativeAdProvider;
                    } else {
                        return null;
                    }
				} else {
					AdsATALog.i("==== Native Provider " + provider.getProviderName() +
							" is not installed");
				}
			} catch (NoClassDefFoundError ignore) {
				AdsATALog.i("==== Native Provider " + provider.getProviderName() +
						" is not installed");
			} catch (ClassNotFoundException ignore) {
				AdsATALog.i("==== Native Provider " + provider.getProviderName() +
						" is not installed");
			} catch (InvocationTargetException e) {
				// Reflection failures are only printed; nativeAdProvider is still null here, so
				// null is returned.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}

		return nativeAdProvider;
	}
}
