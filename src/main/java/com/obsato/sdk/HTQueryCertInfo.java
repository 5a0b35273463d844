/*
 * Carries the certification flag and user age reported to IHTQueryCertInfoObsv.
 */
package com.obsato.sdk;

public class HTQueryCertInfo {
    // 是否已认证
    public boolean mHasCertified = false;
    // 用户年龄
    public int mAge = 0;
}
