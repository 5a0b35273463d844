package com.weltania.android.data;

/**
 * What WeltaNiaPlatform.onRegister receives; the base platform ignores it.
 */
public class BRLoginResult {
}
