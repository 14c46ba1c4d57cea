/*
 * Looks up the place name for a phone number written in international form with a leading '+'. At
 * construction, initData splits a fixed table of calling codes into one sorted map per leading
 * digit, held in a HashMap keyed by that digit. getName uses the digit after '+' to pick a map,
 * walks that map in descending string order and returns the first code the number starts with,
 * joined to its name as "code,name". The one shared instance comes from getInstance, and the maps
 * are only written during construction.
 */
package mitara.app.contacts.phone;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class InternationalNumberList {
    private final String TAG = "InternationalNumberList";

    // Calling codes grouped by their first digit
    private HashMap<Integer, TreeMap<String, String>> mInternationalMap;
    private Context mContext = null;
    /**
     * Each row is {calling code, name}. Codes must be digit strings, since initData parses their
     * first character as an integer. Row order only decides which map a row lands in, because each
     * TreeMap re-sorts its keys. A code repeated in two rows would keep the later row's name.
     */
    private String[][] mInternationalNumberArray = { { "5999", "库拉索" }, { "4175", "列支敦士登" }, { "1939", "波多黎各" },
            { "1907", "阿拉斯加" }, { "1876", "牙买加" }, { "1869", "圣基茨和尼维斯" }, { "1868", "特立尼达和多巴哥" }, { "1809", "多米尼加共和国" },
            { "1808", "夏威夷" }, { "1787", "波多黎各" }, { "1784", "圣文森特和格林纳丁斯" }, { "1767", "多米尼克" }, { "1758", "圣卢西亚" },
            { "1671", "关岛" }, { "1670", "北马里亚纳群岛" }, { "1664", "蒙特塞拉特" }, { "1649", "特克斯和凯科斯群岛" }, { "1473", "格林纳达" },
            { "1441", "百慕大" }, { "1345", "开曼群岛" }, { "1340", "美属维京群岛" }, { "1284", "英属维京群岛" }, { "1268", "安提瓜和巴布达" },
            { "1264", "安圭拉岛" }, { "1246", "巴巴多斯" }, { "1242", "巴哈马" }, { "999", "保留，可能移作紧急救援" }, { "998", "乌兹别克斯坦" },
            { "996", "吉尔吉斯斯坦" }, { "995", "格鲁吉亚" }, { "994", "阿塞拜疆" }, { "993", "土库曼斯坦" }, { "992", "塔吉克斯坦" },
            { "991", "国际电信公众通信服务试验" }, { "979", "国际费率服务" }, { "977", "尼泊尔" }, { "976", "蒙古" }, { "975", "不丹" },
            { "974", "卡塔尔" }, { "973", "巴林" }, { "972", "以色列" }, { "971", "阿拉伯联合酋长国" }, { "970", "巴勒斯坦" }, { "969", "也门民主共和国" },
            { "968", "阿曼" }, { "967", "也门" }, { "966", "沙特阿拉伯" }, { "965", "科威特" }, { "964", "伊拉克" }, { "963", "叙利亚" }, { "962", "约旦" },
            { "961", "黎巴嫩" }, { "960", "马尔代夫" }, { "886", "台湾" }, { "882", "国际网络" }, { "881", "移动卫星系统" }, { "880", "孟加拉国" },
            { "879", "预留给国家移动/海洋使用" }, { "878", "环球个人通讯服务" }, { "877", "预留给海洋移动通讯服务" }, { "876", "预留给海洋移动通讯服务" },
            { "875", "预留给海洋移动通讯服务" }, { "870", "国际海事卫星组织 SNAC 卫星电话" }, { "856", "老挝" }, { "855", "柬埔寨" }, { "853", "澳门" },
            { "852", "香港" }, { "850", "朝鲜" }, { "808", "保留给国际费用分担业务" }, { "800", "国际免费电话" }, { "692", "马绍尔群岛" }, { "691", "密克罗尼西亚联邦" },
            { "690", "托克劳群岛" }, { "689", "法属波利尼西亚" }, { "688", "图瓦卢\uff0c埃利斯群岛" }, { "687", "新喀里多尼亚" }, { "686", "基里巴斯\uff0c吉尔伯特群岛" },
            { "685", "西萨摩亚" }, { "684", "东萨摩亚" }, { "683", "纽埃岛" }, { "682", "库克群岛" }, { "681", "瓦利斯和富图纳群岛" }, { "680", "帕劳" },
            { "679", "斐济" }, { "678", "瓦努阿图" }, { "677", "所罗门群岛" }, { "676", "汤加" }, { "675", "巴布亚新几内亚" }, { "674", "瑙鲁" },
            { "673", "文莱" }, { "672", "澳大利亚海外领地" }, { "670", "东帝汶" }, { "599", "荷属圣马丁" }, { "598", "乌拉圭" }, { "597", "苏里南" },
            { "596", "马提尼克" }, { "595", "巴拉圭" }, { "594", "法属圭亚那" }, { "593", "厄瓜多尔" }, { "592", "圭亚那" }, { "591", "玻利维亚" },
            { "590", "瓜德罗普" }, { "509", "海地" }, { "508", "圣皮埃尔和密克隆群岛" }, { "507", "巴拿马" }, { "506", "哥斯达黎加" },
            { "505", "尼加拉瓜" }, { "504", "洪都拉斯" }, { "503", "萨尔瓦多" }, { "502", "危地马拉" }, { "501", "伯利兹" }, { "500", "福克兰群岛" },
            { "423", "列支敦士登" }, { "421", "斯洛伐克" }, { "420", "捷克共和国" }, { "396", "梵蒂冈" }, { "389", "马其顿" },
            { "388", "欧洲电话号码空间\u2015\u2015环欧洲服务" }, { "387", "波黑" }, { "386", "斯洛文尼亚" }, { "385", "克罗地亚" }, { "384", "拟分配科索沃" },
            { "382", "黑山(黑山)" }, { "381", "塞尔维亚" }, { "380", "乌克兰" }, { "378", "圣马力诺" }, { "377", "摩纳哥" }, { "376", "安道尔" },
            { "375", "白俄罗斯" }, { "374", "亚美尼亚" }, { "373", "摩尔多瓦" }, { "372", "爱沙尼亚" }, { "371", "拉脱维亚" }, { "370", "立陶宛" },
            { "359", "保加利亚" }, { "358", "芬兰" }, { "357", "塞浦路斯" }, { "356", "马耳他" }, { "355", "阿尔巴尼亚" }, { "354", "冰岛" }, { "353", "爱尔兰" },
            { "352", "卢森堡" }, { "351", "葡萄牙" }, { "350", "直布罗陀" }, { "299", "格陵兰岛" }, { "298", "法罗群岛" }, { "297", "阿鲁巴岛" },
            { "291", "厄立特里亚" }, { "290", "圣赫勒拿" }, { "269", "科摩罗" }, { "268", "斯威士兰" }, { "267", "博茨瓦纳" }, { "266", "莱索托" },
            { "265", "马拉维" }, { "264", "纳米比亚" }, { "263", "津巴布韦" }, { "262", "留尼旺岛" }, { "261", "马达加斯加" }, { "260", "赞比亚" },
            { "259", "桑给巴尔" }, { "258", "莫桑比克" }, { "257", "布隆迪" }, { "256", "乌干达" }, { "255", "坦桑尼亚" }, { "254", "肯尼亚" },
            { "253", "吉布提" }, { "252", "索马里" }, { "251", "埃塞俄比亚" }, { "250", "卢旺达" }, { "249", "苏丹" }, { "248", "塞舌尔" },
            { "247", "阿森松岛" }, { "246", "迪戈加西亚" }, { "245", "几内亚比绍" }, { "244", "安哥拉" }, { "243", "刚果民主共和国" }, { "242", "刚果共和国" },
            { "241", "加蓬" }, { "240", "赤道几内亚" }, { "239", "圣多美和普林西比" }, { "238", "佛得角" }, { "237", "喀麦隆" }, { "236", "中非共和国" },
            { "235", "乍得" }, { "234", "尼日利亚" }, { "233", "加纳" }, { "232", "塞拉利昂" }, { "231", "利比里亚" }, { "230", "毛里求斯" }, { "229", "贝宁" },
            { "228", "多哥" }, { "227", "尼日尔" }, { "226", "布基纳法索" }, { "225", "科特迪瓦" }, { "224", "几内亚" }, { "223", "马里" }, { "222", "毛里塔尼亚" },
            { "221", "塞内加尔" }, { "220", "冈比亚" }, { "218", "利比亚" }, { "216", "突尼斯" }, { "213", "阿尔及利亚" }, { "212", "摩洛哥" }, { "211", "南苏丹" },
            { "98", "伊朗" }, { "95", "缅甸" }, { "94", "斯里兰卡" }, { "93", "阿富汗" }, { "92", "巴基斯坦" }, { "91", "印度" }, { "90", "土耳其" },
            { "84", "越南" }, { "82", "韩国" }, { "81", "日本" }, { "66", "泰国" }, { "65", "新加坡" }, { "64", "新西兰" }, { "63", "菲律宾" }, { "62", "印度尼西亚" },
            { "61", "澳大利亚" }, { "60", "马来西亚" }, { "58", "委内瑞拉" }, { "57", "哥伦比亚" }, { "56", "智利" }, { "55", "巴西" }, { "54", "阿根廷" },
            { "53", "古巴" }, { "52", "墨西哥" }, { "51", "秘鲁" }, { "49", "德国" }, { "48", "波兰" }, { "47", "挪威" }, { "46", "瑞典" }, { "45", "丹麦" },
            { "44", "英国" }, { "43", "奥地利" }, { "42", "捷克斯洛伐克" }, { "41", "瑞士" }, { "40", "罗马尼亚" }, { "39", "意大利" }, { "38", "南斯拉夫" },
            { "37", "东德" }, { "36", "匈牙利" }, { "34", "西班牙" }, { "33", "法国" }, { "32", "比利时" }, { "31", "荷兰" }, { "30", "希腊" }, { "27", "南非" },
            { "20", "埃及" }, { "7", "俄罗斯、哈萨克斯坦" }, { "1", "美国/加拿大" } };

	// Descending order, so a longer code is tried before a shorter code it starts with
	public class NumberSortComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			// Swapping the arguments gives descending order by characters, not by numeric value,
			// so in group 8 "84" sorts ahead of "808". Because a string always sorts after any
			// prefix of it, "1907" comes before "1".
			return rhs.compareTo(lhs);
		}
	}

    /**
     * Fills mInternationalMap from the table with one TreeMap per first digit. preSection lets
     * consecutive rows with the same first digit reuse countryMap without a lookup. When the digit
     * changes, an existing map is fetched rather than replaced, because the groups are not
     * contiguous in the table: "1939" near the start and "1" at the end both belong to group 1.
     */
    private void initData() {
        int preSection = -1;
        int curSection = -1;
        String countryNumber = null;
        String countryName = null;
        TreeMap<String, String> countryMap = null;
        for (int i = 0; i < mInternationalNumberArray.length; i++) {
            countryNumber = mInternationalNumberArray[i][0];
            curSection = Integer.valueOf(countryNumber.substring(0, 1));
            countryName = mInternationalNumberArray[i][1];
            if (preSection != curSection) {
                preSection = curSection;
                countryMap = mInternationalMap.get(curSection);
                if (countryMap == null) {
					countryMap = new TreeMap<String, String>(new NumberSortComparator());
					mInternationalMap.put(curSection, countryMap);
                }
            }
            countryMap.put(countryNumber, countryName);
        }
    }

    private static InternationalNumberList sInternationalNumberList = null;

    /**
     * The maps are built before the instance is returned from getInstance. The application context
     * is kept rather than the caller's, so an Activity passed in is not retained.
     */
    private InternationalNumberList(Context context) {
        mInternationalMap = new HashMap<Integer, TreeMap<String, String>>();
        mContext = context.getApplicationContext();
        initData();
    }

    /**
     * Lazily creates the single instance, and synchronized stops two first callers from building
     * it twice. Only the first call's context is used; later arguments are ignored.
     */
    public static synchronized InternationalNumberList getInstance(Context context) {
        if (sInternationalNumberList == null) {
            sInternationalNumberList = new InternationalNumberList(context);
        }
        return sInternationalNumberList;
    }

    public String getName(String number) {
        String countryNumber;
        String tmpNum;
        int numberSection;
        TreeMap<String, String> countyMap;

        // Only '+' followed by at least one character is accepted. Null, empty, "+" alone or a
        // number without '+' all give null.
        if (TextUtils.isEmpty(number) || !number.startsWith("+") || number.length() < 2) {
            return null;
        }

        // Dropping the '+' lets the codes be matched from index 0.
        tmpNum = number.substring(1, number.length());

        try {
            // The first digit picks the group. A non-digit such as in "+-1" throws here, and the
            // case is logged and returns null.
            numberSection = Integer.valueOf(tmpNum.substring(0, 1));
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException occurred when get location name. number = " + number);
            return null;
        }

        countyMap = mInternationalMap.get(numberSection);
        if (countyMap != null) {
            // Because the map iterates in descending order, the first prefix match is the longest
            // matching code: any longer code that starts with a shorter one is visited earlier.
            // Tracing "+19071234", group 1 tries "1939", then "1907" matches and "1907,<name>" is
            // returned before "1" is reached.
            for (Iterator<String> iterator = countyMap.keySet().iterator(); iterator.hasNext();) {
                countryNumber = iterator.next();
                if (tmpNum.startsWith(countryNumber)) {
                    return countryNumber + "," + countyMap.get(countryNumber);
                }
            }
        } else {
            // Reached for a leading 0, since no table code starts with 0.
            Log.e(TAG, "getName the map is null, number:" + number);
        }

        // Also reached when the group exists but none of its codes is a prefix of the number.
        return null;
    }

}
