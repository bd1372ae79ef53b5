// Stand-in for the Yandex Metrica SDK (an analytics service that is not rebuilt here): activation; nothing to report to.
package com.yandex.metrica;

import android.content.Context;

public class YandexMetrica {
    public static void activate(Context context, String apiKey) {
    }
}
