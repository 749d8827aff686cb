/*
 * Abstract, memberless base that makes every subclass Serializable.
 */
package com.garrora.huanxinchat;

import java.io.Serializable;

public abstract class BaseDataProvider implements Serializable{

    /**
     * Explicit, so serialization doesn't use a computed default id.
     */
    private static final long serialVersionUID = 18890987656789L;

}
