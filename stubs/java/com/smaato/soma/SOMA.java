// Stand-in for the Smaato SDK (an ad service that is not rebuilt here): the SDK entry; nothing to set up.
package com.smaato.soma;

import android.app.Application;

public class SOMA {
    public static void init(Application application) {
    }
}
