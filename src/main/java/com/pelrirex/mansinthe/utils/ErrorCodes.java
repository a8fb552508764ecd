/*
 * Maps a server error code string to a localized message from the app's string resources. It
 * returns an empty string for null, empty or unknown codes. The single static method compares the
 * code against fixed negative code strings in one if-else chain. Several codes share one message,
 * and each code appears in only one branch, so reordering the branches changes no result.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.mansinthe.R;

public class ErrorCodes {
    /**
     * Matching is exact and case-sensitive on the whole string, so "101" without its minus sign,
     * or " -101" with a leading space, falls through and yields an empty string. context must be
     * non-null whenever error is non-empty and known, since only then is getString called.
     */
    public static String getErrorMessage(Context context, String error) {
        String errorMsg = "";
        // Returns before touching context, so null or empty codes need no valid context.
        if (TextUtils.isEmpty(error)) {
            return errorMsg;
        }
        // Codes -101, -102 and -103 all map to error_101; for example, "-102" yields the error_101
        // text.
        if (error.equals("-101") || error.equals("-102") || error.equals("-103")) {
            errorMsg = context.getString(R.string.error_101);
        } else if (error.equals("-104") || error.equals("-105")) {
            errorMsg = context.getString(R.string.error_104);
        } else if (error.equals("-106")) {
            errorMsg = context.getString(R.string.error_106);
        } else if (error.equals("-107") || error.equals("-108")) {
            errorMsg = context.getString(R.string.error_107);
        } else if (error.equals("-109")) {
            errorMsg = context.getString(R.string.error_109);
        } else if (error.equals("-200")) {
            errorMsg = context.getString(R.string.error_200);
        } else if (error.equals("-5001")) {
            errorMsg = context.getString(R.string.error_5001);
        } else if (error.equals("-5002")) {
            errorMsg = context.getString(R.string.error_5002);
        } else if (error.equals("-5003")) {
            errorMsg = context.getString(R.string.error_5003);
        } else if (error.equals("-5004")) {
            errorMsg = context.getString(R.string.error_5004);
        } else if (error.equals("-5005")) {
            errorMsg = context.getString(R.string.error_5005);
        } else if (error.equals("-5006")) {
            errorMsg = context.getString(R.string.error_5006);
        } else if (error.equals("-5007")) {
            errorMsg = context.getString(R.string.error_5007);
        } else if (error.equals("-5201")) {
            errorMsg = context.getString(R.string.error_5201);
        } else if (error.equals("-5202")) {
            errorMsg = context.getString(R.string.error_5202);
        } else if (error.equals("-5203")) {
            errorMsg = context.getString(R.string.error_5203);
        } else if (error.equals("-5204")) {
            errorMsg = context.getString(R.string.error_5204);
        } else if (error.equals("-5301")) {
            errorMsg = context.getString(R.string.error_5301);
        } else if (error.equals("-5302")) {
            errorMsg = context.getString(R.string.error_5302);
        } else if (error.equals("-5303")) {
            errorMsg = context.getString(R.string.error_5303);
        } else if (error.equals("-5304")) {
            errorMsg = context.getString(R.string.error_5304);
        } else if (error.equals("-3201")) {
            errorMsg = context.getString(R.string.error_3201);
        } else if (error.equals("-3202")) {
            errorMsg = context.getString(R.string.error_3202);
        } else if (error.equals("-3001")) {
            errorMsg = context.getString(R.string.error_3001);
        } else if (error.equals("-3002")) {
            errorMsg = context.getString(R.string.error_3002);
        } else if (error.equals("-3003")) {
            errorMsg = context.getString(R.string.error_3003);
        } else if (error.equals("-3004")) {
            errorMsg = context.getString(R.string.error_3004);
        } else if (error.equals("-3005")) {
            errorMsg = context.getString(R.string.error_3005);
        } else if (error.equals("-5101")) {
            errorMsg = context.getString(R.string.error_5101);
        } else if (error.equals("-5205")) {
            errorMsg = context.getString(R.string.error_5205);
        } else if (error.equals("-3301")) {
            errorMsg = context.getString(R.string.error_3301);
        } else if (error.equals("-3302")) {
            errorMsg = context.getString(R.string.error_3302);
        } else if (error.equals("-3303")) {
            errorMsg = context.getString(R.string.error_3303);
        } else if (error.equals("-3304")) {
            errorMsg = context.getString(R.string.error_3304);
        }else if (error.equals("-2001")) {
            errorMsg = context.getString(R.string.error_2001);
        }else if (error.equals("-2002")) {
            errorMsg = context.getString(R.string.error_2002);
        }else if (error.equals("-2003")) {
            errorMsg = context.getString(R.string.error_2003);
        }else if (error.equals("-2004")) {
            errorMsg = context.getString(R.string.error_2004);
        }else if (error.equals("-2005")) {
            errorMsg = context.getString(R.string.error_2005);
        }else if (error.equals("-2006")) {
            errorMsg = context.getString(R.string.error_2006);
        }else if (error.equals("-2098")) {
            errorMsg = context.getString(R.string.error_2098);
        }else if (error.equals("-2100")) {
            errorMsg = context.getString(R.string.error_2100);
        }else if (error.equals("-2102")) {
            errorMsg = context.getString(R.string.error_2102);
        }else if (error.equals("-2104")) {
            errorMsg = context.getString(R.string.error_2104);
        }else if (error.equals("-2111")) {
            errorMsg = context.getString(R.string.error_2111);
        }else if (error.equals("-2112")) {
            errorMsg = context.getString(R.string.error_2112);
        }else if (error.equals("-2113")) {
            errorMsg = context.getString(R.string.error_2113);
        }else if (error.equals("-2114")) {
            errorMsg = context.getString(R.string.error_2114);
        }else if (error.equals("-2115")) {
            errorMsg = context.getString(R.string.error_2115);
        }else if (error.equals("-2116")) {
            errorMsg = context.getString(R.string.error_2116);
        }else if (error.equals("-2120")) {
            errorMsg = context.getString(R.string.error_2120);
        }else if (error.equals("-4001")) {
            errorMsg = context.getString(R.string.error_4001);
        }
        // An empty string rather than null signals an unknown code, so callers can use the result
        // directly but must check for emptiness to tell it apart from a real message.
        return errorMsg;
    }
}
