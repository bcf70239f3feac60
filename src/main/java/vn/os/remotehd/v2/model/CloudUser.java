package vn.os.remotehd.v2.model;

import java.io.Serializable;

/**
 * An OCloud account as the box reports it (commands 76, 77 and 78): a row of 18 values, passed in
 * Bundles under "user". Only six values are shown by the app; the others are kept by their
 * position in the row.
 */
public class CloudUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields follow the row index: name is 0, masterName 1, balance 5, memberCount 6,
	 * downloadedCount 9 and expiredDateUnit 10.
	 */
	private String name;
	private String masterName;
	private String value2;
	private String value3;
	private String value4;
	private int balance;
	private int memberCount;
	private String value7;
	private String value8;
	private int downloadedCount;
	private String expiredDateUnit;
	private String value11;
	private String value12;
	/**
	 * value13 is the only int among the unnamed values; the other unnamed values keep the box's
	 * text as is.
	 */
	private int value13;
	private String value14;
	private String value15;
	private String value16;
	private String value17;

	/**
	 * Arguments in the order of the box row, index 0 to 17.
	 */
	public CloudUser(String name, String masterName, String value2, String value3,
			String value4, int balance, int memberCount, String value7, String value8,
			int downloadedCount, String expiredDateUnit, String value11, String value12, int value13,
			String value14, String value15, String value16, String value17) {
		// Arguments are positional only, so swapping two String arguments still compiles but puts
		// values in the wrong fields.
		this.name = name;
		this.masterName = masterName;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.balance = balance;
		this.memberCount = memberCount;
		this.value7 = value7;
		this.value8 = value8;
		this.downloadedCount = downloadedCount;
		this.expiredDateUnit = expiredDateUnit;
		this.value11 = value11;
		this.value12 = value12;
		this.value13 = value13;
		this.value14 = value14;
		this.value15 = value15;
		this.value16 = value16;
		this.value17 = value17;
	}

	public String getName() {
		return name;
	}

	public String getMasterName() {
		return masterName;
	}

	public int getBalance() {
		return balance;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public int getDownloadedCount() {
		return downloadedCount;
	}

	/**
	 * A String, shown as is.
	 */
	public String getExpiredDateUnit() {
		return expiredDateUnit;
	}
}
