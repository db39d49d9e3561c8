// Stand-in for the phone-number auth SDK's auth page click listener (sign-in service).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
