/*
 * Computes an HMAC on top of SHA1_Arithm, using the standard inner and outer pads 0x36 and 0x5c.
 * Calls must come in order: the constructor copies the key, HMAC_Init builds the pads and feeds
 * them to Sha1One (inner) and Sha1Two (outer), HMAC_Append adds message bytes to the inner hash,
 * and HMAC_finish appends the inner digest to the outer hash and completes it. The 20-entry result
 * is read from Sha1Two.BytDigest.
 */
package com.huawei.omacp;

import android.util.Log;

public class HMAC_Arithm {

	
	SHA1_Arithm Sha1One;
	SHA1_Arithm Sha1Two;
	private char[] InKey;
	private int InKeyLength;
	private char[] inputPad;
	private char[] outputPad;
	public  int digestSize;
	
	private int blockLength;
	
	/**
	 * byteLength is the block size in bytes; the key is copied, so later changes to the caller's
	 * array do not affect this instance.
	 */
	public HMAC_Arithm(char[] UserKey,int UserKeyLength,int byteLength){
		
		Log.w("OMA_CP","into Cp_SetAuthResult");
		this.digestSize = 20;
		this.InKeyLength = UserKeyLength;
		this.InKey = new char[UserKeyLength];
		for(int i = 0;i < this.InKeyLength; i++){
			this.InKey[i] = UserKey[i];
		}
		this.blockLength = byteLength;
		this.inputPad = new char[this.blockLength];
		this.outputPad = new char[this.blockLength];

		this.Sha1One = new SHA1_Arithm();
		this.Sha1Two = new SHA1_Arithm();
	}
	
	public boolean HMAC_Init(){
		boolean ok=false;
		Log.w("OMA_CP","into HMAC_Init()");
		for(int i = 0;i < this.blockLength;i++){
			this.inputPad[i] = '\0';
			this.inputPad[i] ^= 0x36;

			this.outputPad[i] = '\0';
			this.outputPad[i] ^= 0x5c;
		}

		// A key longer than the block is first hashed to 20 bytes and that digest is used as the
		// key; a shorter key is XORed in directly, and the rest of each pad keeps 0x36 or 0x5c.
		if(InKeyLength > this.blockLength){
			SHA1_Arithm Sha1Key = new SHA1_Arithm();
			
			if(false == Sha1Key.hash_append_sha(InKey,InKeyLength*8L,Sha1Key)){
				Log.e("OMA_CP","HMAC_Init:: Sha1Key.hash_append_sha() == false"); 
				return ok;
			}
			if(false == Sha1Key.hash_finish_sha(Sha1Key))
			{
				Log.e("OMA_CP","HMAC_Init:: Sha1Key.hash_finish_sha() == false");
				return ok;
			}
			for(int i = 0;i < this.digestSize;i++){
				this.inputPad[i] ^= Sha1Key.BytDigest[i];
				this.outputPad[i] ^= Sha1Key.BytDigest[i];
			}
		}else{
			for(int i = 0;i < this.InKeyLength;i++){
				this.inputPad[i] ^= this.InKey[i];
				this.outputPad[i] ^= this.InKey[i];
			}
		}
		// 512 bits is 64 bytes, so the full pad is hashed only when the block length is 64, as
		// CpAuth passes.
		if(false == Sha1One.hash_append_sha(inputPad,512L,Sha1One)){
			Log.e("OMA_CP","HMAC_Init:: Sha1One.hash_append_sha() == false");
		}else if(false == Sha1Two.hash_append_sha(outputPad,512L,Sha1Two)){
			Log.e("OMA_CP","HMAC_Init:: Sha1Two.hash_append_sha() == false");
		}else{
			ok = true;
		}
		return ok;
		
	}
	
	public boolean HMAC_Append(char[] message,long Mbytes,SHA1_Arithm hash){
		Log.w("OMA_CP","into HMAC_Append()");
		// The byte count is shifted into bits: 100 bytes become 800.
		return Sha1One.hash_append_sha(message,Mbytes<<3,Sha1One);
	
		
	}
	
	public boolean HMAC_finish(){
		boolean ok = false;
		Log.w("OMA_CP","into HMAC_finish()");

		if(false == this.Sha1One.hash_finish_sha(Sha1One)){
			Log.e("OMA_CP","HMAC_finish:: Sha1One.hash_finish_sha() == false");
		}else{
			char[] OneDigest = new char[this.digestSize];
			for(int i = 0;i < this.digestSize;i++){
				OneDigest[i] = (char)Sha1One.BytDigest[i];
			}
			// 160 bits are exactly the 20 inner digest bytes.
			if(false == Sha1Two.hash_append_sha(OneDigest, 160L, Sha1Two)){
				Log.e("OMA_CP","HMAC_finish:: Sha1One.hash_finish_sha() == false");
			}else if(false == Sha1Two.hash_finish_sha(Sha1Two)){
				Log.e("OMA_CP","HMAC_finish:: Sha1Two.hash_finish_sha() == false");
			}else{
				ok = true;
			}
		}
		return ok;
	}

}
