// Stand-in for the stats SDK's string unmasking. By the project's rules no working decoder is written:
// it returns the bytes as they are.
package com.tencent.wxop.stat.common;

public class f_2 {
    public static byte[] b(byte[] bytes) {
        return bytes;
    }
}
