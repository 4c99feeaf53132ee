/*
 * Holds the web page addresses the app opens, most built by adding a path and hash route onto
 * BASE_URL. The static block picks BASE_URL from the test or the formal address according to
 * isTest. It runs once, when the class is first loaded, so every derived constant is fixed at that
 * moment and changing isTest afterwards has no effect on them. isOwnPage tests a url against the
 * same prefix.
 */
package com.talmetro.ljlife.util;

public class UrlUtil {

    public static final String APPDOWNLOAD = "http://portal.dev.example/app/static/appDownload/download.html";
    //公共的需要登陆的跳转到登陆的接口
    public static final String NEEDLOGIN = "http://portal.dev.example/login";

    private static final String YUNSHI = "http://www.theyun.com";
    public static final String PENGYOU = "http://www.tongshijia.com/";
    private static final String BASE_URL_TEST = "http://h5.dev.example/";    //测试地址
    private static final String BASE_URL_FORMAL = "http://h5.example/";  //正式地址
    /**
     * Because this flag is not final, the constants built from BASE_URL are computed at class load
     * rather than inlined by the compiler.
     */
    private static boolean isTest = false;
    private static String BASE_URL;
    static {
        // Java runs static initializers in source order, so this block must stay above the fields
        // that concatenate BASE_URL; below them, those fields would begin with "null".
        if(isTest){
            BASE_URL = BASE_URL_TEST;
        }else{
            BASE_URL = BASE_URL_FORMAL;
        }
    }
    //我的物业缴费
    public static final String MYPROPERTYPAYMENTS = BASE_URL + "html/wyPay/index.html#/wyPayLog?fromw=pcenter";
    //我的小区(我的家园)
    public static final String MYVILLAGE = BASE_URL + "html/mycommunity/index.html#/main";
    //消息中心(我的消息)
    public static final String MYMESSAGE = BASE_URL + "html/myMsg/index.html#/msgGeneral";
    //社区公告（公告）
    public static final String COMMUNITYNOTICE = BASE_URL + "html/notice/index.html#/main?" ;
    //社区公告（公告）详情
    public static final String NOTICEDETAIL = BASE_URL + "html/notice/index.html#/notice_detail?from=phone&id=";
    //关于
    public static final String ABOUT = BASE_URL + "html/etc/index.html#/about";
    //用户协议
    public static final String USERRULE = BASE_URL + "html/etc/index.html#/agreement";
    //我的房产（我的房屋）
    public static final String MYHOUSE = BASE_URL + "html/myhouse/index.html#/main";
    //我的门禁卡（门禁卡）
    public static final String PASSCARD = BASE_URL + "html/Mypass/index.html#/main";
    //快递（我的快递）
    public static final String EXPESS = BASE_URL + "html/express/index.html#/main";
    //物业建议
    public static final String MYSUGGEST = BASE_URL + "html/suggest/index.html#/mySuggest";
    //我的报修
    public static final String MYREPAIR = BASE_URL + "html/fix/index.html#/my_fix";
    //物业报修
    public static final String REPAIR = BASE_URL + "html/fix/index.html#/select_fix";
    //我的话题（我的社区）
    public static final String MYTOPIC = BASE_URL + "html/myTopic/index.html#/main";
    //我的活动（我的社区）
    public static final String MYACTIVITY = BASE_URL + "html/activity/index.html#/main";
    //我的地址（我的荔盒）
    public static final String MYADDRESS = BASE_URL + "html/personalCenter/index.html#/myAddress";
    //商品（荔微商城）
    public static final String GOODS = BASE_URL + "html/ds/index.html#/goodsList?ishowbackbtn=no";

    //理财
    private static final String ITOU = BASE_URL + "html/licai/index.html#/main";

    /**
     * Index 0 is the finance page on BASE_URL and index 1 the external site, so callers select an
     * entry by its position.
     */
    public static final String[] serviceArr = {ITOU, YUNSHI};
    /**
     * Callers append the community id after the trailing "communityId=".
     */
    public static final String HOUSEDETAIL = BASE_URL + "html/mycommunity/index.html#/commDes?communityId=";

    //关联（我的房产）
    public static final String RELATE_HOUSE = BASE_URL + "html/myhouse/index.html#/relateHouse";

    //热线 咨询
    public static final String INFORMATION = BASE_URL + "html/etc/index.html#/addetails?businessType=";

    //我的
    public static final String MYGOODS_READYPAY = BASE_URL+"html/ds/index.html#/my_order_list?index=0";//待付款
    /**
     * Same page as the pending-payment address, differing only in the index query, which selects
     * the order-list tab.
     */
    public static final String MYGOODS_READYSEND = BASE_URL+"html/ds/index.html#/my_order_list?index=1";//待发货
    public static final String MYGOODS_READYRECEIVE = BASE_URL+"html/ds/index.html#/my_order_list?index=2";//待收货
    public static final String MYGOODS_READYJUDGE = BASE_URL+"html/ds/index.html#/my_order_list?index=3";//待评价
    public static final String MYGOODS_ALLORDERS = BASE_URL+"html/ds/index.html#/my_order_list?index=4";//全部订单
    //商品详情
    public static final String GOODS_DETAIL= BASE_URL+ "html/ds/index.html#/goodsDetail?from=phone&goodsSkuSn=";
    //购物车
    public static final String SHOPPING_CART =  BASE_URL+ "html/ds/index.html#/goodsCart?from=phone";

    //商品详情，末尾需拼接商品的编码
    public static final String GOODSDETAIL= BASE_URL+ "html/ds/index.html#/goodsDetail?from=phone&goodsSkuId=";

    /**
     * Whether the url is one of the app's own pages (under BASE_URL), the only ones that may call
     * the JS bridge or be sent the user's token.
     */
    public static boolean isOwnPage(String url) {
        // A plain, case-sensitive prefix test. Null gives false and BASE_URL +
        // "html/ds/index.html" gives true. A url with a differently cased scheme gives false, as
        // does a test-address url while isTest is false.
        return url != null && url.startsWith(BASE_URL);
    }
}
