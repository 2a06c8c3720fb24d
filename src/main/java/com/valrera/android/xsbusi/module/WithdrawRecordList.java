/*
 * The withdraw history answer, whose data is a JSON array of WithdrawRecord rows.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of /withdraw/list.
 */
public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
