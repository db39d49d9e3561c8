// Stand-in for the phone-number auth SDK's custom view click callback (sign-in service).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
