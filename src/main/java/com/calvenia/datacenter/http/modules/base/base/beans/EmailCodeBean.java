package com.calvenia.datacenter.http.modules.base.base.beans;

import androidx.annotation.Keep;

/**
 * Data of /api/base/emailCode; callers only wait for the answer.
 */
@Keep
public class EmailCodeBean {
}
