/*
 * Defines the fixed string and int values sent to and compared against the business backend:
 * timeouts, auth types, the success code, register, order, pay and ID types, status codes and
 * promotion codes. Several groups are nested annotation types carrying @StringDef, so Android lint
 * can check that a String parameter or field marked with that annotation holds one of the listed
 * values. Their Retention is SOURCE, so the annotation itself is dropped after compiling, while
 * the String fields declared inside it stay as ordinary constants. The class has no state and no
 * methods.
 */
package com.ixvonia.sdk.business_app;

import android.support.annotation.Keep;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

	/**
	 * 30*1000 is folded at compile time to 30000. The connect, read and write timeouts all share
	 * that value.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 30*1000;
	public static final int DEFAULT_READ_TIMEOUT = 30*1000;
	public static final int DEFAULT_WRITE_TIMEOUT = 30*1000;


	/**
	 * Two alternative auth type labels, TOKEN and SIGN. They are plain strings, so they must be
	 * compared with equals.
	 */
	public static final String AUTH_TYPE_TOKEN = "TOKEN";
	public static final String AUTH_TYPE_SIGN = "SIGN";

	/**
	 * The success result is an eight-character all-zero string, not a number. Compare response
	 * codes to it with equals, because == on strings built from a parsed response is not reliable.
	 */
	public static final String SUCCESS = "00000000";
	public static final String ORDER_DERC = "success";

	//注册时的注册方式
	public static final String REGISTER_TYPE_PHONE = "PHONE";   // 手机
	public static final String REGISTER_TYPE_EMAIL = "EMAIL";   // 邮箱
	public static final String REGISTER_TYPE_COMMON = "COMMON"; // 用户名

	//业务参数
	public static final String PARAM_PARTNER_CODE = "partnerCode";
	/**
	 * Unlike most constants here, these two are parameter names used as keys, not values.
	 */
	public static final String PARAM_STREAM_NO = "streamNo";

	public static final String TERMINAL_TYPE_MIFI = "MIFI";
	public static final String TERMINAL_TYPE_DSDS = "DSDS";

	//发送验证码消息模板
	public static final String MSG_TEMPLATE_CODE = "sms_verification_code_template";

	/**
	 * The SMS business type is sent as the string "1" or "2", not as an int, so string equality is
	 * what matters.
	 */
	public static final String GET_SMS_BUSINESS_TYPE_REG = "1";  //1-注册 2-找回密码
	public static final String GET_SMS_BUSINESS_TYPE_FORGET_PWD = "2";  //1-注册 2-找回密码

	/**
	 * Order type codes, each spelled in upper case without separators.
	 */
	public static final String CREATE_ORDER_TYPE_BUYDEVICE = "BUYDEVICE";
	public static final String CREATE_ORDER_TYPE_BUYPKG = "BUYPKG";
	public static final String CREATE_ORDER_TYPE_TOPUP = "TOPUP";

	/**
	 * Payment method codes; any value sent must match one of these spellings exactly, including
	 * ACCOUNT_AMOUNT with its underscore.
	 */
	public static final String PAY_METHOD_CASH = "CASH";
	public static final String PAY_METHOD_POS = "POS";
	public static final String PAY_METHOD_ALIPAY = "ALIPAY";
	public static final String PAY_METHOD_UNIONPAY = "UNIONPAY";
	public static final String PAY_METHOD_ACCOUNT_AMOUNT = "ACCOUNT_AMOUNT";
	public static final String PAY_METHOD_WEIXIN = "WEIXIN";
	public static final String PAY_METHOD_PAYPAL = "PAYPAL";


	/**
	 * Identity document types; the three values share one comment that lists them all.
	 */
	public static final String IDENTIFICATIONTYPE_IDENTITY = "IDENTITY"; //IDENTITY-身份证;PASSPORT-护照;OTHER-其他
	public static final String IDENTIFICATIONTYPE_PASSPORT = "PASSPORT"; //IDENTITY-身份证;PASSPORT-护照;OTHER-其他
	public static final String IDENTIFICATIONTYPE_OTHER = "OTHER"; //IDENTITY-身份证;PASSPORT-护照;OTHER-其他

	public static final String GENDER_MAN = "MAN";//MAN-男;WOMAN-女
	public static final String GENDER_WOMAN = "WOMAN";//MAN-男;WOMAN-女

	/**
	 * The product code plus the two attribute keys used to read or set values on that customised
	 * product instance.
	 */
	public static final String CUST_PRODUCT_INST_PRODUCT_CODE = "userBalanceAlarm";
	public static final String CUST_PRODUCT_INST_ATTR_KEY_BALANCE = "balance_threshold";
	public static final String CUST_PRODUCT_INST_ATTR_KEY_TYPE = "flow_warn_type";

	/**
	 * Instance status is the string "0" for valid and "1" for invalid, not a boolean or int.
	 */
	public static final String CUST_PRODUCT_INST_STATUS_VALID = "0";
	public static final String CUST_PRODUCT_INST_STATUS_INVALID = "1";
	/**

	 * 套餐状态

	 */

	@Retention(RetentionPolicy.SOURCE)

	@Keep

	@StringDef({Goods_Status.VALID,

			Goods_Status.IN_USING,

			Goods_Status.USE_END,

			Goods_Status.EXPIRE,

			Goods_Status.INVALID,

			Goods_Status.TRANSFER,

			Goods_Status.NOT_ACTIVATED,

			Goods_Status.UNSUBSCRIBE})

	public @interface Goods_Status {

		// Fields in an annotation type are implicitly public static final, so this can be used as
		// Constants.Goods_Status.VALID like any other constant. The @StringDef above lists all
		// eight members, so lint flags any other string given where Goods_Status is expected.
		String VALID = "VALID"; //未启用

		String IN_USING = "IN_USING";//使用中

		String USE_END = "USE_END";//用完

		String EXPIRE = "EXPIRE";//过期

		String INVALID = "INVALID";//无效

		String TRANSFER = "TRANSFER";//已转赠

		String NOT_ACTIVATED = "NOT_ACTIVATED";//未激活

		String UNSUBSCRIBE = "UNSUBSCRIBE";//已退订
	}

	/**
	 * Merchant codes kept as two-character strings, so "0" or "1" without the leading zero would
	 * not match.
	 */
	public static final String  MERCHANT_CODE_00 = "00";
	public static final String  MERCHANT_CODE_01 = "01";

	/**
	 * MCC list flag, either BLACK or WHITE.
	 */
	public static final String  MCC_FLAG_BLACK = "BLACK";
	public static final String  MCC_FLAG_WHITE = "WHITE";



	/**
	 * SOURCE retention keeps this annotation out of class files, so it cannot be read by
	 * reflection at runtime. Only the three FLAG_ string constants remain usable in compiled code.
	 */
	@Retention(RetentionPolicy.SOURCE)

	@Keep

	@StringDef({Traffic_Flag.FLAG_VALID,

			Traffic_Flag.FLAG_INVALID,

			Traffic_Flag.FLAG_VALID_AND_INVALID})

	public @interface Traffic_Flag {

		//0:有效送的可用量;1：无效送的可用量 ;2:有效和无效送的可用量。

		String FLAG_VALID = "0"; //有效送的可用量

		String FLAG_INVALID = "1";//无效送的可用量

		String FLAG_VALID_AND_INVALID = "2";//全部
	}

	//0:有效产品;1:无效产品;2:有效和无效产品
	public static final String QUERY_USER_OFFER_LIST_FLAG_VALID = "0";
	public static final String QUERY_USER_OFFER_LIST_FLAG_INVALID = "1";
	public static final String QUERY_USER_OFFER_LIST_FLAG_VALID_AND_INVALID = "2";

	/**
	 * Putting the prefix in front of a token gives a value such as access_token=abc, which is sent
	 * under the Cookie header name.
	 */
	public static final String HEADER_TOKEN_KEY = "Cookie";
	public static final String HEADER_TOKEN_VALUE_PREFIX = "access_token=";

	/**
	 * Relation type as a string: "1" for a one-time package, "2" for a recurring one.
	 */
	public static final String TOP_RELATION_TYPE_ONE = "1";//一次性包
	public static final String TOP_RELATION_TYPE_TWO = "2";//循环包


	@Retention(RetentionPolicy.SOURCE)

	@Keep

	@StringDef({GoodsType.ALL,

			GoodsType.COMM,

			GoodsType.DISC,

			GoodsType.BASE,

			GoodsType.PKAG,

			GoodsType.NONE})

	public @interface GoodsType {

		String ALL = "ALL";//全部

		String COMM = "COMM";//普通商品

		String DISC = "DISC";//折扣商品

		String BASE = "BASE";//基本商品

		String PKAG = "PKAG";//打包商品

		// Although its comment matches ALL, NONE holds a different value, so code testing for one
		// will not match the other.
		String NONE = "";//全部
	}

	@Retention(RetentionPolicy.SOURCE)

	@Keep
	@StringDef({CategoryCode.ALL,
				CategoryCode.BTTC,
			  	CategoryCode.BYTC,
				CategoryCode.CXTC,
			 	CategoryCode.CZME,
				CategoryCode.LLTC,
				CategoryCode.SWBY,
				CategoryCode.ZLTC})
	public @interface CategoryCode {
			// CategoryCode.ALL is an empty string, while GoodsType.ALL is "ALL". Passing one where
			// the other is expected sends a different value.
			String ALL = "";//全部
			String BTTC = "BTTC";//单品套餐
			String CXTC = "CXTC";//周期套餐
			String CZME = "CZME";//充值账户
			String ZLTC = "ZLTC";//资料套餐
			String SWBY = "SWBY";//商务包月
			String BYTC = "BYTC";//包用套餐
			String LLTC = "LLTC";//流量套餐
	}

	//计费生效的类型
	@Retention(RetentionPolicy.SOURCE)
	@Keep
	@StringDef({EffType.ACTIVATION,
			     EffType.IMMEDIATELY,
				 EffType.MORROW,
			     EffType.USER_DEFINED,
				 EffType.NEXT_MONTH
	            })
	public @interface EffType
	{
			/*激活时生效*/
	    	String ACTIVATION = "ACTIVATION";
			/*立刻生效*/
			String IMMEDIATELY= "IMMEDIATELY";
			/*次日生效*/
			String MORROW= "MORROW";
			/*次月生效*/
			String NEXT_MONTH = "NEXT_MONTH";
			/*自定义时间生效*/
			String USER_DEFINED = "USER_DEFINED";
	}

	//计费失效的类型
	@Retention(RetentionPolicy.SOURCE)
	@Keep
	@StringDef({ExpType.EXP_CURRENT_DAY,
		        ExpType.EXP_CURRENT_MONTH,
				ExpType.EXP_DEFAULT})
	public @interface ExpType
	{
		/*失效日当天失效*/
		String EXP_CURRENT_DAY = "CURRENT_DAY";
		/*失效月当月失效*/
		String EXP_CURRENT_MONTH= "CURRENT_MONTH";
		/*失效日之前无效*/
		String EXP_DEFAULT = "DEFAULT";
	}

	/**
	 * 国家列表控制方式
	 */
	public static final String COVER_FLAG_SHOW = "SHOW";  // 显示列表
	/**
	 * Country list control is sent as SHOW or NOTSHOW.
	 */
	public static final String COVER_FLAG_NOTSHOW = "NOTSHOW";  // 不显示列表


	// 优惠类型
	public static final String PROMOTION_MODE_P01 = "P01";  // 折扣
	/**
	 * Promotion modes are coded P01 to P04 rather than named, so the trailing comments give the
	 * only meaning shown here.
	 */
	public static final String PROMOTION_MODE_P02 = "P02";  // 免费
	public static final String PROMOTION_MODE_P03 = "P03";  // 增送
	public static final String PROMOTION_MODE_P04 = "P04";  // 储值返送

	// 优惠形式
	public static final String PROMOTION_TYPE_PERSONAL = "PERSONAL";  // 优惠码
	/**
	 * Promotion form: PERSONAL or PUBLIC.
	 */
	public static final String PROMOTION_TYPE_PUBLIC = "PUBLIC";  // 优惠券

	// 优惠券状态
	public static final String PROMOTION_STATUS_PROMOTION_STATUS = "PROMOTION_STATUS";  // 全部状态
	/**
	 * PROMOTION_STATUS_EXPIRE has the same text as Goods_Status.EXPIRE, so a raw status string
	 * alone does not say which set it came from.
	 */
	public static final String PROMOTION_STATUS_AVAILABLE = "AVAILABLE";  // 可用
	public static final String PROMOTION_STATUS_USED = "USED";  // 已用
	public static final String PROMOTION_STATUS_EXPIRE = "EXPIRE";  // 过期
	/**
	 * This value must be sent and compared with exactly the spelling it has here.
	 */
	public static final String PROMOTION_STATUS_INVAILD = "INVAILD";  // 无效

	// 优惠券不可用原因
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_INVALID = "UNAVAILABLE_INVALID";  // 失效
	/**
	 * Every unavailable-reason value starts with UNAVAILABLE_ and repeats its constant name after
	 * the prefix.
	 */
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_NON_DESIGNATED = "UNAVAILABLE_NON_DESIGNATED";  // 不指定使用
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_USED = "UNAVAILABLE_USED";  // 已被使用
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_NOT_EFFECTIVE = "UNAVAILABLE_NOT_EFFECTIVE";  // 未生效
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_NOT_MEET_CONDITION_OF_USE = "UNAVAILABLE_NOT_MEET_CONDITION_OF_USE";  // 不满足使用条件
	public static final String PROMOTION_UNAVAILABLE_REASON_UNAVAILABLE_EXPIRE = "UNAVAILABLE_EXPIRE";  // 过期

}
