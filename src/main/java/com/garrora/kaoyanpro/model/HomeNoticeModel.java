/*
 * Holds reminder counts per category plus a total; UserCenterActivity shows pays on its wallet
 * badge and sets it back to 0 after opening the wallet.
 */
package com.garrora.kaoyanpro.model;

public class HomeNoticeModel extends BaseDataProvider {
    
    public int hall;// 大厅推送人数
    public int order;// 待处理的订单数
    public int pays;// 钱包提醒
    public int talk;// 授课提醒
    public int task;// 任务提醒
    public int sum;//总提醒
    
    
    @Override
    public String toString() {
        return "HomeNoticeModel [hall=" + hall + ", order=" + order + ", pays=" + pays + ", talk="
                + talk + ", task=" + task + ", sum=" + sum + "]";
    }
}
