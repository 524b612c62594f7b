/*
 * Authenticates a received document by computing an HMAC over its bytes with a key chosen by the
 * security mode in InSec. The constructor decodes the hex MAC into SorMAC, builds Auth_key through
 * Cp_SetPin and its per-mode helpers, and copies the document into DataMessage. Cp_calc_mac then
 * runs HMAC_Arithm over that data and compares the result, and Cp_GetAuthResult reports it.
 * Cp_calc_mac must run before Cp_GetAuthResult, because AuthIsSuccess starts false. The network
 * modes need a ready SIM, since their key is the IMSI packed two digits per octet.
 */
package com.huawei.omacp;

import android.telephony.TelephonyManager;
import android.util.Log;

class CpAuth {
	
	/**
	 * Rebuilt on every Cp_calc_mac run; its Sha1Two holds the final digest that is copied into
	 * digest.
	 */
	HMAC_Arithm				HmacSha;
	private int						sec;
	/**
	 * Count of used entries in Auth_key, set only by the Cp_SetPin helpers.
	 */
	private int				keyLen;
	private int DataLength;
	/**
	 * Half the hex MAC length plus one, or 0 when no MAC was given; any value under 20 means no
	 * comparison can succeed.
	 */
	private	int SorMaclength;
	private	boolean 		AuthIsSuccess;
	private	boolean 		SetKeyIsSuccess;
	/**
	 * PIN characters as typed for the user-PIN modes, or packed digit octets for the network
	 * modes.
	 */
	private	char[]			Auth_key;
	private	char[]			SorMAC;
	private	char[]			DataMessage;
	/**
	 * Sized 22, but only the first 20 entries are filled from the HMAC result.
	 */
	public char[]			digest;
		

	public CpAuth(int InSec,byte[] InMAC,char[] UserKey,byte[] DataDoc){
		long temp1;
		long temp2;
		Log.d("OMA_CP","into CpAuth()");	
		digest = new char[22];
		if(InMAC == null){
			this.SorMaclength = 0;
			Log.d("OMA_CP","CpAuth:: null == InMAC");
		}else{
			// For 40 hex characters this gives 21 slots; the loop fills 20 and the last stays 0.
			this.SorMaclength = InMAC.length/2 + 1;
			this.SorMAC	= new char[this.SorMaclength];
			/* translate ascii hex digits to bytes */
			for(int i = 0;i < (this.SorMaclength -1);i++){
				
				temp1 = InMAC[i*2];
				// Characters above '9' are taken as letters: 'A' (0x41) minus 0x37 gives 10, and
				// the later &0xf also maps 'a' (0x61 to 0x2A) to 10, so "A3" becomes (10<<4)+3 =
				// 0xA3.
				if(temp1 > 0x39){
					temp1 = temp1 - 0x37;
				}else{
					temp1 = temp1 - 0x30;
				}
				
				temp2 = InMAC[i*2 + 1];
				if(temp2 > 0x39){
					temp2 = temp2 - 0x37;
				}		
				else{
					temp2 = temp2 - 0x30;
				}
				this.SorMAC[i] = (char)(((temp1&0xf)<<4) + (temp2&0xf)); 
			}
			Log.w("OMA_CP","CpAuth:: MacLength == " + this.SorMaclength);
		}
		this.sec = InSec;
		
	
		// A failed key setup does not throw; the flag makes Cp_calc_mac refuse to compute later.
		if(false == this.Cp_SetPin(InSec,UserKey)){
			Log.w("OMA_CP","CpAuth:: set SetKeyIsSuccess = false");
			this.SetKeyIsSuccess = false;
		}	
		else{
			Log.w("OMA_CP","CpAuth:: set SetKeyIsSuccess = true");
			this.SetKeyIsSuccess = true;
		}
		if(null == DataDoc){
			Log.w("OMA_CP","CpAuth:: DataDoc == null");
			this.DataLength =  0;
		}else{
			this.DataLength = DataDoc.length;
			this.DataMessage = new char[this.DataLength];
			for(int i = 0;i < this.DataLength;i++){
				// Masking keeps each value in 0..255 instead of sign-extending, so byte -1 becomes
				// 255.
				this.DataMessage[i] = (char)(DataDoc[i]&0xff);
			}
			Log.w("OMA_CP","CpAuth:: DataLength ==" + this.DataLength);
			Log.w("OMA_CP","CpAuth:: DataLength ==" + DataLength);
		}
		this.AuthIsSuccess = false;
	}
	
	/**
	 * Returns false when the key was not set, an HMAC step fails, or the USERPINMAC check digits
	 * differ; otherwise returns true and leaves the match result in AuthIsSuccess.
	 */
	public boolean Cp_calc_mac(){
		Log.w("OMA_CP","into Cp_calc_mac");
		Log.w("OMA_CP","Cp_calc_mac:: sec==" +this.sec);
		Log.w("OMA_CP","Cp_calc_mac:: SetKeyIsSuccess==" +this.SetKeyIsSuccess);
		if(false == this.SetKeyIsSuccess){
			Log.w("OMA_CP","Cp_calc_mac:: AuthIsSuccess = false return false");
			this.AuthIsSuccess = false;
			return false;
		}
		
		// In every mode, a MAC shorter than 20 octets returns true while AuthIsSuccess stays
		// false, so callers must still read Cp_GetAuthResult.
		if(this.SorMaclength < 20){
			this.AuthIsSuccess = false;
			return true;
		}
		
		// In USERPINMAC mode the first half of the PIN is the HMAC key and the second half holds
		// the expected check digits.
		if(this.sec == Define.CP_AUTH_USERPINMAC){
			Log.w("OMA_CP","Cp_calc_mac:: sec == CP_AUTH_USERPINMAC get the front Key");
			int kLen = this.keyLen/2;
			// For an 8-digit PIN, kLen is 4 and k holds digits 0 to 3 followed by zero slots.
			char[] k = new char[kLen + 2];
			System.arraycopy(this.Auth_key, 0, k, 0, kLen);
			k[kLen] = 0;
			// A 64-byte block matches the 512-bit pad length HMAC_Init feeds to the hashes.
			HmacSha = new HMAC_Arithm(k,kLen,64);
			if(false == HmacSha.HMAC_Init()){
				Log.w("OMA_CP","Cp_calc_mac:: false == HmacSha.HMAC_Init()");
				return false;
			}
		}else{
			HmacSha = new HMAC_Arithm(this.Auth_key,this.keyLen,64);
			if(false == HmacSha.HMAC_Init()){
				Log.w("OMA_CP","Cp_calc_mac:: false == HmacSha.HMAC_Init()");
				return false;
			}
		}
		
		// The length is given in bytes; HMAC_Append turns it into a bit count.
		if(false == HmacSha.HMAC_Append(this.DataMessage, this.DataLength,HmacSha.Sha1One)){
			Log.w("OMA_CP","Cp_calc_mac:: false == HmacSha.HMAC_Append");
			return false;
		}
		if(false == HmacSha.HMAC_finish()){
			Log.w("OMA_CP","Cp_calc_mac:: false == HmacSha.HMAC_finish");
			return false;
		}
		for(int i = 0;i < HmacSha.digestSize;i++){
			this.digest[i] = (char)HmacSha.Sha1Two.BytDigest[i];
		}
		if(this.sec == Define.CP_AUTH_USERPINMAC){
			Log.w("OMA_CP","Cp_calc_mac:: sec == CP_AUTH_USERPINMAC compare Key");
			int mLen = this.keyLen/2;
			byte[] m = new byte[mLen + 2];
			int diff = 0;
			for(int i = 0;i < mLen;i++){
				// Each digest byte becomes an ASCII digit through mod 10, e.g. 75 gives '5', and
				// is matched against Auth_key[mLen + i]; with an odd PIN length the last character
				// takes no part.
				m[i] = (byte)(this.digest[i]%10 + 0x30);
				// OR-ing the XORs leaves diff at 0 only when every position matches, and all
				// positions are checked before deciding.
				diff |= m[i] ^ this.Auth_key[mLen + i];
			}
			if(diff != 0){
				Log.w("OMA_CP","Cp_calc_mac::CP_AUTH_USERPINMAC not match ");
				this.AuthIsSuccess = false;
				return false;
			}
			Log.w("OMA_CP","Cp_calc_mac: compare Key success");
			this.AuthIsSuccess = true;
		}else{
			// Every mode other than USERPINMAC compares against the MAC received with the
			// document.
			this.Cp_SetAuthResult();
		}
		return true;
	}
	
	/**
	 * Compares the first 20 SorMAC octets with the first 20 digest entries.
	 */
	private void Cp_SetAuthResult(){
		Log.w("OMA_CP","into Cp_SetAuthResult");
		if(this.SorMaclength < 20){
			Log.w("OMA_CP","Cp_SetAuthResult:: SorMaclength <20,return fasle");
			this.AuthIsSuccess = false;
			return;
		}

		int diff = 0;
		for(int i=0;i<20;i++){
			diff |= this.SorMAC[i] ^ this.digest[i];
		}
		if(diff != 0){
			Log.w("OMA_CP","Cp_SetAuthResult:: not match ");
			this.AuthIsSuccess = false;
			return;
		}
		Log.w("OMA_CP","Cp_SetAuthResult:: compare Key success");
		this.AuthIsSuccess = true;
		
	}
	public boolean Cp_GetAuthResult(){
		Log.w("OMA_CP","Cp_GetAuthResult:: AuthIsSuccess == " + this.AuthIsSuccess);
		return this.AuthIsSuccess;
	}
	
	/**
	 * Validates the user key for every mode except NETWPIN, then dispatches on InSec; an unknown
	 * mode returns false, and Auth_key and keyLen are set only inside the chosen helper.
	 */
	private boolean Cp_SetPin(int InSec,char[] UserKey){

		boolean result = false;
		int keyLenTem = 0;
		Log.w("OMA_CP","into Cp_SetPin");
		Log.w("OMA_CP","Cp_SetPin:: InSec == " + InSec);

		// NETWPIN takes its key from the SIM alone, so UserKey may be null there.
		if(InSec != Define.CP_AUTH_NETWPIN){
			if(null == UserKey){
				Log.w("OMA_CP","Cp_SetPin:: null == UserKey");
				return result;
			}
		
			keyLenTem = UserKey.length;
			Log.w("OMA_CP","Cp_SetPin:: keyLenTem == " + keyLenTem);
			if(0 == keyLenTem){
				Log.w("OMA_CP","Cp_SetPin:: 0 == UserKeyLength return false");
				return result;
			}
			
			/* check the pin format */
			if(false == CP_check_pin_format(UserKey, keyLenTem)){
				Log.w("OMA_CP","Cp_SetPin:: The format of the key user input is error");
				return result;
			}
		}
		switch(InSec){
			case Define.CP_AUTH_NETWPIN:
				result = Cp_SetPinNetwPin();
				break;
			case Define.CP_AUTH_USERPIN:
				result = Cp_SetPinUserPin(UserKey, keyLenTem);
				break;
			case Define.CP_AUTH_USERNETWPIN:
				result = Cp_SetPinUserNetwPin(UserKey, keyLenTem);
				break;
			case Define.CP_AUTH_USERPINMAC:
				result = Cp_SetPinUserPinMac(UserKey, keyLenTem);
				break;
			default:
				result = false;
			break;
		}
		
		Log.w("OMA_CP","Cp_SetPin:: result == "+ result);
		return result;	
		
	}
	
	/**
	 * Accepts only ASCII '0' to '9' across pinLen characters; a null array or zero length is
	 * rejected.
	 */
	private Boolean CP_check_pin_format(char[] pin, int pinLen){

		Log.w("OMA_CP","into CP_check_pin_format");
		if((null == pin) || (0 == pinLen)){
			Log.w("OMA_CP","CP_check_pin_format::(null==pin) || (0==pinLen)");
			Log.w("OMA_CP","CP_check_pin_format::pinLen == " + pinLen);
			return false;
		}

		for(int i = 0;i < pinLen;i++){
			if((pin[i] < '0') || (pin[i] > '9')){
				Log.w("OMA_CP","CP_check_pin_format:: The format of the key user input is error");
				return false;
			}
		}
		
		Log.w("OMA_CP","CP_check_pin_format:: The format of the key user input is right");
		return true;
	}
	private boolean Cp_SetPinNetwPin(){
		boolean result = false;
		Log.w("OMA_CP","into Cp_SetPinNetwPin()");
		// Without a ready SIM no IMSI is read and no key is built.
		int state = TelephonyManager.getDefault().getSimState();
		if(TelephonyManager.SIM_STATE_READY != state){
			Log.w("OMA_CP","Cp_SetPinNetwPin:: sim card is not read");
			return result;
		}
		/* get the Imsi from simcard */
		String StrImsi = TelephonyManager.getDefault().getSubscriberId();
		int ImsiLength = StrImsi.length();
		char cImsi[] = new char[ImsiLength]; 		
		StrImsi.getChars(0, ImsiLength, cImsi, 0);

		result =  Cp_OctetConversion(Define.CP_AUTH_NETWPIN, cImsi, ImsiLength);
		if(true == result){
			Log.w("OMA_CP","Cp_SetPinNetwPin:: keyLen == " + this.keyLen);
		}
		Log.w("OMA_CP","Cp_SetPinNetwPin:: result == "+ result);
		return result;
		
	}

	/**
	 * Stores the PIN characters unchanged, with no digit packing.
	 */
	private boolean Cp_SetPinUserPin(char[] pin, int pinLen){
		Log.w("OMA_CP","into Cp_SetPinUserPin()");
		this.keyLen = pinLen;	
		
		this.Auth_key = new char[this.keyLen];
		System.arraycopy(pin, 0, this.Auth_key, 0, this.keyLen);
		
		Log.w("OMA_CP","Cp_SetPinUserPin:: keyLen == " + this.keyLen);
		return true;
	}
	
	private boolean Cp_SetPinUserNetwPin(char[] pin, int pinLen){
		boolean result = false;
		Log.w("OMA_CP","into Cp_SetPinUserNetwPin()");
		int state = TelephonyManager.getDefault().getSimState();
		if(TelephonyManager.SIM_STATE_READY != state){
			return result;
		}
		/* get the Imsi from simcard */
		String StrImsi = TelephonyManager.getDefault().getSubscriberId();
		int ImsiLen = StrImsi.length();
		// The key source is the IMSI immediately followed by the PIN.
		int TempPinLength = ImsiLen + pinLen;
		char[] TempPin = new char[TempPinLength];
		StrImsi.getChars(0, StrImsi.length(), TempPin, 0);
		for(int i = 0;i < pinLen;i++){
			TempPin[i + ImsiLen] = pin[i];
		}
		result = Cp_OctetConversion(Define.CP_AUTH_USERNETWPIN, TempPin,TempPinLength);
		Log.w("OMA_CP","Cp_SetPinUserNetwPin:: keyLen == " + this.keyLen);
		Log.w("OMA_CP","Cp_SetPinUserNetwPin:: result == " + result);
		return result;
	}
	
	private boolean Cp_SetPinUserPinMac(char[] pin, int pinLen){
		Log.w("OMA_CP","into Cp_SetPinUserPinMac()");
		this.keyLen = pinLen;	
		this.Auth_key = new char[this.keyLen];
		System.arraycopy(pin, 0, this.Auth_key, 0, this.keyLen);

		Log.w("OMA_CP","Cp_SetPinUserPinMac:: keyLen == " + this.keyLen);
		return true;
	}
	
	/**
	 * Handles only the two network modes, building Auth_key from packed digits; any other sec
	 * returns false.
	 */
	private boolean Cp_OctetConversion(int sec,char[] key,int key_length){
		boolean ok=false;
		int length;
		char[] temp;
		Log.w("OMA_CP","into Cp_OctetConversion()");
		Log.w("OMA_CP","Cp_OctetConversion:: sec == " + sec);
		Log.w("OMA_CP","Cp_OctetConversion:: key_length == " + key_length);
		if((Define.CP_AUTH_NETWPIN == sec) || (Define.CP_AUTH_USERNETWPIN == sec)){
			length = key_length;

			temp = new char[length];
			System.arraycopy(key, 0, temp, 0, length);
			
			if(Define.CP_AUTH_USERNETWPIN == sec){
					// More than 15 characters are needed; otherwise keyLen is reset to 0 and the
					// mode fails.
					if(key_length <= 15){
						Log.w("OMA_CP","Cp_OctetConversion:: key_length < 15 return false");
						this.keyLen = 0;
						return ok;
					}	
				// Trace: a 15-digit IMSI plus a 4-digit PIN is 19 characters, so keyLen is 12; the
				// first 15 digits pack into octets 0 to 7 and the PIN characters fill 8 to 11.
				this.keyLen = length - 7 ;			
				this.Auth_key	= new char[this.keyLen];
				
				Cp_OctetMakePairs(temp , 15);
				for(int i=0;i<length - 15;i++){
					this.Auth_key[8 + i] = temp[i + 15];
				}

			}else if(Define.CP_AUTH_NETWPIN == sec){
				// Up to 15 digits are accepted; 15 digits give (15/2)+1 = 8 octets.
				if(length > 15){
					Log.w("OMA_CP","Cp_OctetConversion:: length > 15 return false");
					return ok;
				}

				this.keyLen = (length / 2) + (length % 2) ;			
				this.Auth_key = new char[this.keyLen];

				Cp_OctetMakePairs(temp ,length);
			}

			Log.w("OMA_CP","Cp_OctetConversion:: return true");
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Packs decimal digits two per octet into Auth_key, working back from the end with the later
	 * digit in the high nibble. Trace "12345": octets 3, index 4 gives 0x54 at [2], index 2 gives
	 * 0x32 at [1], and the odd leading digit is handled after the loop.
	 */
	private void Cp_OctetMakePairs(char[] digits,int length){
		int index;
		int octets;
		int counter = 0;
		Log.w("OMA_CP","into Cp_OctetMakePairs()");
		if(1 == (length&0x0001)){
			octets = (length / 2) + 1 ;
		}else{
			octets = (length / 2);	
		}

		Log.w("OMA_CP","Cp_OctetMakePairs:: length ==" + length);
		Log.w("OMA_CP","Cp_OctetMakePairs:: octets ==" + octets);
		// The loop stops before index 0, so an odd count leaves the first digit unpaired.
		for(index = length - 1;index > 0;index = index - 2){

			int temp = (digits[index]-0x30)<<4 | (digits[index - 1]-0x30);
			this.Auth_key[octets - counter - 1] = (char)( temp&0xff);
			Log.w("OMA_CP","Cp_OctetMakePairs:: (octets - counter - 1]) ==" + (octets - counter - 1));
			counter++;

		}
		if(1 == (length&0x0001)){

			int value = (digits[0] - 0x30)<<4 ;
			// The lone first digit goes into the high nibble with 0x9 in the low one: '1' gives
			// 0x19.
			this.Auth_key[0] = (char)(value | 0x09);
		}
	}
	
}
