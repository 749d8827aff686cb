/*
 * Base for the paged list payloads nested inside res: subclasses add a list field and inherit
 * these paging counters. The counters are strings, so callers must parse them before any
 * arithmetic such as skip plus psize.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.BaseDataProvider;

public class InterfaceResponseListBase extends BaseDataProvider {

    public InterfaceResponseListBase() {
        super();
    }

    /**
     * 开始条数
     */
    public String skip;
    /**
     * 总记录数
     */
    public String total;
    /**
     * 单页总记录数
     */
    public String psize;

    @Override
    public String toString() {
        return "InterfaceResponseListBase [skip=" + skip + ", total=" + total
                + ", psize=" + psize + "]";
    }


}
