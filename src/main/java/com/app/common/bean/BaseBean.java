/*
 * Response fields that BaseParser.parseStatus fills; boolStatus is true only when status equals
 * "1".
 */
package com.app.common.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * status 1表示成功，0表示失败
     * status -1 表示token过期
     */
    public boolean boolStatus;
    public String status;
    public String message = "";
}
