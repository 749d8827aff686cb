/*
 * Holds a teaching order with its buyer, pricing, hour counts and state string, the lessons
 * scheduled under it, and an enum that maps the state code.
 */
package com.garrora.kaoyanpro.model;

import java.util.ArrayList;

/**授课系统 - 订单model*/
public class OrderInfoModel extends BaseDataProvider {
    
    public String uid;
    public String uname;
    public String title;
    public String content;
    public String hours;
    public String price;
    public String shour;
    public String ohour;
    public String ctime;
    public String ordersn;
    public String total;
    public String state;
    public String intro;
    public ArrayList<CourseTableModel> list;
    
    /**
     * The log labels differ from the field names here: hours prints as hour and intro prints as
     * etc.
     */
    @Override
    public String toString() {
        return "OrderInfoModel [uid=" + uid + ", uname=" + uname + ", title=" + title + ", content="
                + content + ", hour=" + hours + ", price=" + price + ", shour=" + shour + ", ohour="
                + ohour + ", ctime=" + ctime + ", ordersn=" + ordersn + ", total=" + total
                + ", etc=" + intro + ", state=" + state +", list="+list+ "]";
    }
    
    /**
     * Codes 3 and 5 to 8 have no constant, and ALL uses "0".
     */
    public enum OrderStateEnum{
        ALL("0"),//全部
        PAYFINISH("1"),//支付完成
        FORPAY("2"),//等待支付
        FINISH("4"),//签收完成
        CLOSEED("9"),//交易关闭
        REFUND("10");//退款完成
        String value;
        OrderStateEnum(String value){
            this.value = value;
        }
        
        public String getValue(){
            return value;
        }
    }
    
    /**
     * An unmatched or null state falls back to FORPAY; "9" gives CLOSEED, but "3" also reads as
     * FORPAY.
     */
    public OrderStateEnum getStateEnum(){
        OrderStateEnum result = OrderStateEnum.FORPAY;
        for (OrderStateEnum temp : OrderStateEnum.values()) {
            if (temp.getValue().equals(state)) {
                result = temp;
                break;
            }
        }
        return result;
    }
    
}
