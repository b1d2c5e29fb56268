/*
 * Holds a device's system settings and readings and converts them to and from a fixed byte layout.
 * Byte2Sys walks an incoming array with one running index, filling scalar fields, an eight-entry
 * double array, seven _GroupTime entries and five _rtc values in a fixed order. Sys2Byte writes
 * the same fields back in that same order. Neither side stores offsets or tags, so the two methods
 * must be changed together. The constructor allocates the arrays and nested objects that Byte2Sys
 * fills in place.
 */
package com.brivofen.powersequencerapp.struct;

import com.brivofen.powersequencerapp.MsgData;

public class Sys {

	/**
	 * The fields add up to exactly 240 bytes: 12 single bytes, 3 shorts, 6 bytes, 2 floats, 8
	 * doubles (64), 8 bytes of address and flags, 7 group times and 4 rtcs at 8 bytes each, 12
	 * bytes of name, reserve and flag, 2 shorts, 24 password bytes and one more 8-byte rtc.
	 */
	public final static int LenSys = 240;


	/**
	 * Eight doubles stored at offsets 32 to 95 of the encoded block.
	 */
	private double[] Current; //8*sizeof(double) = 64 bytes
	private byte[] ipaddr; //4 ip address 4*1 = 4 bytes
	private byte ipconfig; //ip config; 1
	private byte[] bak1;
	private byte AllOnOffTimerSwitch;
	
	/**
	 * Seven entries, each occupying 8 bytes at offsets 104 to 159.
	 */
	private _GroupTime[] MyGroupTime;

	/**
	 * These four schedule times follow the group times in this declared order, filling offsets 160
	 * to 191.
	 */
	private _rtc OnTimeAcylic;
	private _rtc OffTimeAcylic;
	private _rtc OnTimeCylic;
	private _rtc OffTimeCylic;


	private byte[] DevName; //8bytes
	private byte[] bak2; //3bytes 预留
	private byte copyrightflag; //软件是否有权限 1
	private short poweroncnt; //开机计数 2

	private short poweronset; //开机设置 2
	private byte[] syspassword; //8 bytes
	private byte[] panelpassword; //8 bytes
	private byte[] recoverpassword; //8bytes
	

	/**
	 * Encoded last, at offsets 232 to 239.
	 */
	private _rtc realtime;


	/**
	 * Array sizes set here must match the loop bounds in Byte2Sys and Sys2Byte and the total in
	 * LenSys; changing one without the others shifts every later offset.
	 */
	public Sys() {
		int i;

		Current = new double[8];
		// Java already zero-fills new arrays, so these loops only restate defaults; this one
		// touches just the first four of the eight entries.
		for (i = 0; i < 4; i++)
			Current[i] = 0;

		ipaddr = new byte[4];
		for (i = 0; i < 4; i++)
			ipaddr[i] = 0;
		ipconfig = 0;
		bak1 = new byte[2];
		bak1[0] = 0;
		// This is the only nonzero default, so a freshly built Sys encodes 1 at offset 102.
		bak1[1] = 1;

		AllOnOffTimerSwitch = 0;

		MyGroupTime = new _GroupTime[7];
		for (i = 0; i < 7 ; i++) {
			MyGroupTime[i] = new _GroupTime();
		}

		OnTimeAcylic = new _rtc();
		OffTimeAcylic = new _rtc();
		OnTimeCylic = new _rtc();
		OffTimeCylic = new _rtc();

		DevName = new byte[8];
		for (i = 0; i < 8; i++) DevName[i] = 0;
		bak2 = new byte[3];
		for (i = 0; i < 3; i++) bak2[i] = 0;
		copyrightflag = 0;
		poweroncnt = 0;
		poweronset = 0;
		syspassword = new byte[8];
		for (i = 0; i < 8; i++) syspassword[i] = 0;

		panelpassword = new byte[8];
		for (i = 0; i < 8; i++) panelpassword[i] = 0;

		recoverpassword = new byte[8];
		for (i = 0; i < 8; i++) recoverpassword[i] = 0;

		realtime = new _rtc();
	}


	public void setLoadid(byte loadid) {
		this.loadid = loadid;
	}

	public byte getLoadid() {
		return loadid;
	}

	public void setOnoffstatue(byte status) {
		this.onoffstatue = status;
	}

	public byte getOnoffstatue() {
		return onoffstatue;
	}


	public void setTotalCurrent(float fTotalCurrent) {
		this.TotalCurrent = fTotalCurrent;
	}

	public float getTotalCurrent() {
		return this.TotalCurrent;
	}

	public void setGetvoltage(short voltage) {
		getvoltage = voltage;
	}

	public short getGetvoltage() {
		return getvoltage;
	}

	public byte getVoltagecal() {
		return voltagecal;
	}

	public byte getPower_on() {
		return power_on;
	}
	public byte getLanguage() {
		return language;
	}
	public byte getDeviceid() {
		return deviceid;
	}

	/**
	 * Returns the live array, so a caller writing into it changes what Sys2Byte sends next.
	 */
	public byte[] getDevName() {
		return DevName;
	}

	public void setDeviceid(byte deviceid) {
		this.deviceid = deviceid;
	}
	public byte getCascade() {
		return cascade;
	}
	public byte getProtectmode() {
		return protectmode;
	}

	public byte getCurrentprotectmode() {
		return currentprotectmode;
	}

	public byte getTimeSwitchFlag() {
		return TimeSwitchFlag;
	}

	/**
	 * These primitive fields occupy offsets 0 to 31 in the order declared here, and their zero
	 * initial values are what a fresh object encodes.
	 */
	private  byte lock= 0; //1Byte
	private  byte  language = 0; //1Byte

	private  byte  loadid = 0; //1Byte
	private  byte  saveid = 0; //1Byte
	private  byte  baudrate = 0; //1Byte
	private  byte  deviceid = 0; //1Byte
	private  byte  cascade = 0; //1Byte
	private  byte  power_on = 0; //1Byte
	private  byte  backlight = 0; //1Byte
	private  byte  protectmode = 0; //1Byte
	private  byte  currentprotectmode = 0; //1Byte
	private  byte  TimeSwitchFlag = 0; //1Byte

	private  short getvoltage = 0; //2Bytes
	private  short overvoltage = 0; //2Bytes
	private  short undervoltage = 0; //2Bytes

	private  byte  voltagecal = 0; //1Byte
	private  byte  onoffstatue = 0; //1Byte
	private  byte  ac_f = 0; //1Byte

	private  byte  workmode = 0; //1Byte
	private  byte  rs485BaudRate = 0; //1Byte
	private  byte  onoffway = 0; //1Byte

	private float adjustcurrent = 0.0f;
	private float TotalCurrent = 0f; //float型的

	/**
	 * The input must hold at least 240 bytes; extra bytes are ignored. A shorter array makes the
	 * copy or indexing throw partway through, leaving the fields read before that point already
	 * overwritten.
	 */
	public void Byte2Sys(byte[] byteSys) {

		int index = 0;
		int i = 0, j= 0;
		byte[] ByteArray8 = null;
		// Both scratch buffers are reused for every short and float; each read copies into the
		// buffer and then advances the index by the buffer length.
		byte[] ByteArrayotherShort = new byte[2];
		byte[] float32ByteArray = new byte[4];

		lock = byteSys[index++];
		language = byteSys[index++];
		loadid = byteSys[index++];
		saveid = byteSys[index++];
		
		baudrate = byteSys[index++];
		deviceid = byteSys[index++];
		cascade = byteSys[index++];
		power_on = byteSys[index++];
		backlight = byteSys[index++];
		protectmode = byteSys[index++];
		currentprotectmode = byteSys[index++];
		TimeSwitchFlag = byteSys[index++];

		// getvoltage comes from offsets 12 and 13, overvoltage from 14 and 15, undervoltage from
		// 16 and 17.
		System.arraycopy(byteSys, index, ByteArrayotherShort, 0, ByteArrayotherShort.length);

		getvoltage = MsgData.Transform.ByteArrayToShort(ByteArrayotherShort);

		index += ByteArrayotherShort.length;
		System.arraycopy(byteSys, index, ByteArrayotherShort, 0, ByteArrayotherShort.length);

		overvoltage = MsgData.Transform.ByteArrayToShort(ByteArrayotherShort);

		index += ByteArrayotherShort.length;
		System.arraycopy(byteSys, index, ByteArrayotherShort, 0, ByteArrayotherShort.length);
		undervoltage = MsgData.Transform.ByteArrayToShort(ByteArrayotherShort);

		index += ByteArrayotherShort.length;
		voltagecal = byteSys[index++];
		onoffstatue = byteSys[index++];
		ac_f = byteSys[index++];

		workmode = byteSys[index++];
		rs485BaudRate = byteSys[index++];
		onoffway = byteSys[index++];

		// adjustcurrent is read from offsets 24 to 27 and TotalCurrent from 28 to 31.
		System.arraycopy(byteSys, index, float32ByteArray, 0, float32ByteArray.length);
		adjustcurrent =MsgData.Transform.getFloat(float32ByteArray);

		index += float32ByteArray.length;

		System.arraycopy(byteSys, index, float32ByteArray, 0, float32ByteArray.length);
		TotalCurrent =MsgData.Transform.getFloat(float32ByteArray);

		index += float32ByteArray.length;


		ByteArray8 = new byte[8];

		// Entry j starts at 32 + 8*j, so j = 7 reads offsets 88 to 95.
		for(j = 0; j < 8; j++) {
			System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);
			Current[j] =MsgData.Transform.ByteArrayToDouble(ByteArray8);
			index += ByteArray8.length;
		}

		for(i = 0; i < 4; i++)
			ipaddr[i] = byteSys[index++];

		ipconfig = byteSys[index++];

		bak1[0] = byteSys[index++];
		bak1[1] = byteSys[index++];

		AllOnOffTimerSwitch = byteSys[index++];

		//MyGroupTime;
		ByteArray8 = new byte[8];
		// Group time j is read from offset 104 + 8*j, so the last entry (j = 6) ends at 159.
		for(j = 0; j <7; j++) {
		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);

		MyGroupTime[j].ByteArrayToGroupTime(ByteArray8);
		index += ByteArray8.length;
		}


		//OnTimeAcylic;
		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);

		OnTimeAcylic.ByteArrayTortc(ByteArray8);
		index += ByteArray8.length;

		//OffTimeAcylic;
		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);

		OffTimeAcylic.ByteArrayTortc(ByteArray8);
		index += ByteArray8.length;

		//OnTimeCylic;
		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);
		OnTimeCylic.ByteArrayTortc(ByteArray8);
		index += ByteArray8.length;

		//OffTimeCylic;
		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);

		OffTimeCylic.ByteArrayTortc(ByteArray8);
		index += ByteArray8.length;

		// Name at 192 to 199, reserve at 200 to 202 and the flag at 203.
		for(i = 0; i < 8; i++) DevName[i] = byteSys[index++];
		for(i = 0; i < 3; i++) bak2[i] = byteSys[index++];
		copyrightflag = byteSys[index++];

		System.arraycopy(byteSys, index, ByteArrayotherShort, 0, ByteArrayotherShort.length);

		// poweroncnt is read from offsets 204 and 205, and poweronset from 206 and 207.
		poweroncnt = MsgData.Transform.ByteArrayToShort(ByteArrayotherShort);

		index += ByteArrayotherShort.length;

		System.arraycopy(byteSys, index, ByteArrayotherShort, 0, ByteArrayotherShort.length);

		poweronset = MsgData.Transform.ByteArrayToShort(ByteArrayotherShort);

		index += ByteArrayotherShort.length;
		// The three 8-byte passwords start at offsets 208, 216 and 224.
		for(i = 0; i < 8; i++) syspassword[i] = byteSys[index++];
		for(i = 0; i < 8; i++) panelpassword[i] = byteSys[index++];
		for(i = 0; i < 8; i++) recoverpassword[i] = byteSys[index++];

		System.arraycopy(byteSys, index, ByteArray8, 0, ByteArray8.length);
		realtime.ByteArrayTortc(ByteArray8);

		// The index ends at 240, equal to LenSys, which confirms the field offsets add up when
		// fields are added or removed.
		index += ByteArray8.length;

	}

		
		/**
		 * Allocates LenSys + 16 = 256 bytes but writes only the first 240; the last 16 stay zero
		 * because Java zero-fills new arrays. Each call returns a new array.
		 */
		public byte[] Sys2Byte() {
		int index = 0;
		int i = 0, j= 0;
		byte[] ByteArray8 = null;
		byte[] byteSys = new byte[LenSys+16];
		byte[] ByteArrayotherShort = null;


		byteSys[index++] = lock;
		byteSys[index++] = language;
		byteSys[index++] = loadid;
		byteSys[index++] = saveid;

		byteSys[index++] = baudrate;
		byteSys[index++] = deviceid;
		byteSys[index++] = cascade;
		byteSys[index++] = power_on;
		byteSys[index++] = backlight;
		byteSys[index++] = protectmode;
		byteSys[index++] = currentprotectmode;
		byteSys[index++] = TimeSwitchFlag;

		ByteArrayotherShort = MsgData.Transform.ShortToByteArray(getvoltage);
		// Exactly 2 bytes are copied, but the index advances by the returned array length, so the
		// layout matches Byte2Sys only when ShortToByteArray returns 2 bytes.
		System.arraycopy(ByteArrayotherShort, 0, byteSys, index, 2);
		index += ByteArrayotherShort.length;

		ByteArrayotherShort = MsgData.Transform.ShortToByteArray(overvoltage);
		System.arraycopy(ByteArrayotherShort, 0, byteSys, index, 2);
		index += ByteArrayotherShort.length;

		ByteArrayotherShort = MsgData.Transform.ShortToByteArray(undervoltage);
		System.arraycopy(ByteArrayotherShort, 0, byteSys, index, 2);
		index += ByteArrayotherShort.length;

		byteSys[index++] = voltagecal;
		byteSys[index++] = onoffstatue;
		byteSys[index++] = ac_f;

		byteSys[index++] = workmode;
		byteSys[index++] = rs485BaudRate;
		byteSys[index++] = onoffway;

		// The floats land at offsets 24 and 28; Byte2Sys reads 4 bytes for each, so
		// FloatToByteArray must return 4 bytes to keep the later offsets aligned.
		byte[] adjustCurrentByte =MsgData.Transform.FloatToByteArray(adjustcurrent);
		System.arraycopy(adjustCurrentByte, 0, byteSys, index, adjustCurrentByte.length);
		index += adjustCurrentByte.length;

		byte[] totalCurByte =MsgData.Transform.FloatToByteArray(TotalCurrent);
		System.arraycopy(totalCurByte, 0, byteSys, index, totalCurByte.length);
		index += totalCurByte.length;

		for(j = 0; j < 8; j++) {
			// Each double takes the returned length; Byte2Sys assumes 8 bytes per value at 32 +
			// 8*j.
			byte[] currByte =MsgData.Transform.DoubleToByteArray(Current[j]) ;
			System.arraycopy(currByte, 0, byteSys, index, currByte.length);
			index += currByte.length;
		}

		for(i = 0; i < 4; i++)
			byteSys[index++] = ipaddr[i];

		byteSys[index++] = ipconfig;

		byteSys[index++] = bak1[0];
		byteSys[index++] = bak1[1];

		byteSys[index++] = AllOnOffTimerSwitch;

		// Byte2Sys reads a fixed 8 bytes per group time and rtc, while the index here advances by
		// whatever the encoders return, so those encoders must return 8 bytes for the offsets to
		// agree.
		for(j=0; j < 7; j++) {
		ByteArray8 =MyGroupTime[j].GroupTimeToByteArray();
		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);
		index += ByteArray8.length;
		}

		ByteArray8 =OnTimeAcylic.rtcToByteArray();

		//OnTimeAcylic;
		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);

		index += ByteArray8.length;

		ByteArray8 =OffTimeAcylic.rtcToByteArray();
		//OffTimeAcylic;
		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);

		index += ByteArray8.length;

		ByteArray8 =OnTimeCylic.rtcToByteArray();

		//OnTimeCylic;
		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);
		index += ByteArray8.length;

		ByteArray8 =OffTimeCylic.rtcToByteArray();

		//OffTimeCylic;
		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);

		index += ByteArray8.length;

		// Name, reserve and flag are copied byte by byte to offsets 192 to 203, matching the
		// decoder.
		for(i = 0; i < 8; i++) byteSys[index++] = DevName[i];
		for(i = 0; i < 3; i++) byteSys[index++] = bak2[i];
		byteSys[index++] = copyrightflag;

		ByteArrayotherShort = MsgData.Transform.ShortToByteArray(poweroncnt);
		System.arraycopy(ByteArrayotherShort, 0, byteSys, index, 2);
		index += ByteArrayotherShort.length;

		ByteArrayotherShort = MsgData.Transform.ShortToByteArray(poweronset);
		System.arraycopy(ByteArrayotherShort, 0, byteSys, index, 2);
		index += ByteArrayotherShort.length;

		// Passwords are written raw to offsets 208 to 231 in the same order Byte2Sys reads them.
		for(i = 0; i < 8; i++) byteSys[index++] = syspassword[i];
		for(i = 0; i < 8; i++) byteSys[index++] = panelpassword[i];
		for(i = 0; i < 8; i++) byteSys[index++] = recoverpassword[i];


		// The clock value fills the final 8 bytes, 232 to 239.
		ByteArray8 =realtime.rtcToByteArray();

		System.arraycopy(ByteArray8, 0, byteSys, index, ByteArray8.length);

		index += ByteArray8.length;
		
		return byteSys;
	}
	
	

}
