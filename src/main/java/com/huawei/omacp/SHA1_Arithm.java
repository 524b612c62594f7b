/*
 * Computes a SHA-1 digest incrementally, holding 32-bit words in longs. hash_append_sha packs
 * message bytes big-endian into the 16-word block in msage and runs sha_compress on every full 64
 * bytes. hash_finish_sha adds the end marker and bit length, compresses the last block, writes the
 * 20 result bytes to BytDigest and resets the state for reuse. The append, finish and compress
 * steps work on the instance passed as eid, so callers pass the same object throughout.
 * Intermediate values go through Function_32Length because long arithmetic would otherwise carry
 * above bit 31.
 */
package com.huawei.omacp;

import android.util.Log;

public class SHA1_Arithm {
    
    /**
     * Five chaining words, each kept in the range 0 to 0xFFFFFFFF once compressed, and restored to
     * their starting values after every finish.
     */
    long[] digest = new long[5];
	/**
	 * Words 0 to 15 hold the block being filled. Words 16 to 79 are expanded from them during
	 * compression.
	 */
	long[] msage  = new long[80];
	/**
	 * Number of message bits already compressed, raised by 512 per full block.
	 */
	long sofar;
	/**
	 * Bits buffered in the current block, always a multiple of 8, so nbits >> 3 is the next byte
	 * position.
	 */
	int nbits ;
    /**
     * After a finish, entries 0 to 19 hold the digest bytes, each word high byte first.
     */
    long BytDigest [];

    /*******************************************
    Function:    SHA1_Arithm
    Description: SHA-1 arithmetic class
    Input:       none
    Output:      none
    Return:      none	
    *******************************************/	
	SHA1_Arithm()
	{
		// The chaining words start from fixed values, and hash_finish_sha writes the same values
		// back after each digest.
		digest[0] = 1732584193L;
		digest[1] = -271733879L;
		digest[2] = -1732584194L;
		digest[3] = 271733878L;
		digest[4] = -1009589776L;
		sofar = 0L;
		nbits = 0;
        BytDigest   = new long [20 + 2];
	}
	
    /*******************************************
    Function:    hash_append_sha
    Description: Compute the sha digest value
    Input:       message: The source message
                 Mbits:The source message length
                 eid:   The SHA1_Arithm
    Output:      None
    Return:      false: fail to compute the digest
                 true:  Success to compute the digest
    *******************************************/
	boolean hash_append_sha(char message[], long Mbits, SHA1_Arithm eid)
	{
		int obytes;
		long i, nbytes;

		if (0L == Mbits)
		{
			return true;
		}
		
		if (null == message)
		{
			return false;
		}

		if (null == eid)
		{
			return false;
		}
		
		// Resumes at the byte position left by the previous append, so a message may be fed in
		// several pieces.
		obytes = (eid.nbits >> 3) & (byte)0x00FF;
        // Only whole bytes are taken: Mbits of 20 processes 2 bytes and drops the last 4 bits.
        nbytes = (Mbits >> 3);

		for (i = 0; i < nbytes; i++)
		{
			switch(obytes & 0x03)
			{
				case 0:
					// The first byte of a word replaces the whole word, clearing what the previous
					// block left there. The next three bytes are added below it, so "abc" gives
					// 0x61626300.
					eid.msage[obytes >> 2] = (long)message[(int) i] << 24;
					eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
					break;

				case 1:
					eid.msage[obytes >> 2] = eid.msage[obytes >> 2] + ((long)message[(int) i] << 16);
					eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
					break;

				case 2:
					eid.msage[obytes >> 2] = eid.msage[obytes >> 2] + ((long)message[(int) i] << 8);
					eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
					break;

				case 3:
					eid.msage[obytes >> 2] = eid.msage[obytes >> 2] + message[(int) i];
					eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
					break;
			}

			// Position 64 means the 16-word block is full: it is compressed, counted as 512 bits
			// and refilled from word 0.
			if (64 == ++obytes)
			{
				sha_compress(eid);
				eid.sofar += 512;
				obytes    = 0;
			}
		}
		eid.nbits = (obytes << 3) & (byte)0x00FF;
		return true;
	}
	
    /*******************************************
    Function:    hash_finish_sha
    Description: Finish off the digest value
    Input:       eid:   The SHA1_Arithm
    Output:      None
    Return:      false: fail to finish the digest
                 true:  Success to finish the digest
    *******************************************/
	boolean hash_finish_sha(SHA1_Arithm eid)
	{
	    int obytes;
        int len;    
        
		if (null == eid)
		{
			BytDigest[0] = 0;
			Log.w("OMA_CP", "null == null SHA1_Arithm");
			return false;
		}
					
		obytes       = (eid.nbits >> 3) & (byte)0x00FF;
		// sofar now holds the total message length in bits, which goes into the final block.
		eid.sofar    = eid.sofar + eid.nbits;

		switch(obytes & 0x03)
		{
			case 0:
				// A single 1 bit follows the last message byte. Here it starts a new word and
				// overwrites stale contents, as in append.
				eid.msage[obytes >> 2] = 0x80000000L;
				eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
				break;

			case 1:
				eid.msage[obytes >> 2] = eid.msage[obytes >> 2] + 0x00800000L;
				eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
				break;

			case 2:
				eid.msage[obytes >> 2] = eid.msage[obytes >> 2] + 0x00008000L;
				eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
				break;

			case 3:
				eid.msage[obytes >> 2] =  eid.msage[obytes >> 2] + 0x00000080L;
				eid.msage[obytes >> 2] = Function_32Length(eid.msage[obytes >> 2]);
				break;
		}

		// Past byte 56 there is no room for the 8-byte length, so this block is compressed and the
		// length goes in a further block of zeros.
		if (56 < ++obytes)
		{
			if (60 >= obytes)
			{
				// The marker ended in word 14, so word 15 still holds old data and is cleared
				// before compressing. From 61 on, the marker sits in word 15 itself.
				eid.msage[15] = 0;
			}

			sha_compress(eid);

			for(len = 0; len < 14; len++)
			{
				eid.msage[len] = 0L;
			}
		}
		else
		{
			// Clears the words after the one holding the marker. With 3 message bytes the marker
			// lands in word 0 as 0x61626380, obytes becomes 4, and clearing starts at word 1.
			for(len = (obytes + 3) >> 2; len < 14; len++)
			{
				eid.msage[len] = 0L;
			}
		}

		eid.msage[14] = 0L;
		// The bit length fills the last two words: word 14 is zero and word 15 holds the count.
		eid.msage[15] = eid.sofar;
		
		sha_compress(eid);
		
		for(len = 0; len < 5; len++)
        {
            long  value = eid.digest[len];
            // Each digest word becomes four bytes, most significant first, at positions 4·len to
            // 4·len+3.
            eid.BytDigest[(len << 2) + 3] = value & 0xFFL ;
            value >>= 8;
            eid.BytDigest[(len << 2) + 2] = value & 0xFFL ;
            value >>= 8;
            eid.BytDigest[(len << 2) + 1] = value & 0xFFL ;
            value >>= 8;
            eid.BytDigest[(len << 2)    ] = value & 0xFFL ;
        }
				
		eid.digest[0] = 1732584193L;
		eid.digest[1] = -271733879L;
		eid.digest[2] = -1732584194L;
		eid.digest[3] = 271733878L;
		eid.digest[4] = -1009589776L;    
		eid.sofar = 0L;
		eid.nbits = 0;
		return true;
	}
	
    /*******************************************
    Function:    sha_compress
    Description: Complex the digest value
    Input:       eid:   The SHA1_Arithm
    Output:      None
    Return:      None
    *******************************************/
	void sha_compress(SHA1_Arithm eid)
	{
	    int index;
		long a, b, c, d, e, t;

		if (null == eid.digest)
		{
			Log.e("OMA_CP", "sha_compress:: null == eid.digest"); 
			return;
		}
            
		if (null == eid.msage)
		{
			Log.e("OMA_CP", "sha_compress:: null == eid.message" );
			return;
		}

		a = eid.digest[0];
		b = eid.digest[1];
		c = eid.digest[2];
		d = eid.digest[3];
		e = eid.digest[4];

		index = 0;
		// The first 16 rounds read the block words directly, so no expansion is needed yet.
		while(index < 16)
		{
			t = Function_R5(a) + Function_F(b, c, d) + e + eid.msage[index] + 1518500249L;
			e = Function_32Length(d);
			d = Function_32Length(c);
			c = Function_32Length(Function_R30(b));
			b = Function_32Length(a);
			a = Function_32Length(t);

			index += 1;
		}

		while(index < 20)
		{
			// From round 16 each word is built just before it is used, since expansion needs the
			// four words behind it.
			Function_NW(index, eid);
			t = Function_R5(a) + Function_F(b, c, d) + e + eid.msage[index] + 1518500249L;
			e = Function_32Length(d);
			d = Function_32Length(c);
			c = Function_32Length(Function_R30(b));
			b = Function_32Length(a);
			a = Function_32Length(t);
			index += 1;
		}
		
		while(index < 40)
		{
			Function_NW(index, eid);
			t = Function_R5(a) + Function_G(b, c, d) + e + eid.msage[index] + 1859775393L;
			e = Function_32Length(d);
			d = Function_32Length(c);
			c = Function_32Length(Function_R30(b));
			b = Function_32Length(a);
			a = Function_32Length(t);
			index += 1;
		}		
		
		while(index < 60)
		{
			Function_NW(index, eid);
			t = Function_R5(a) + Function_H(b, c, d) + e + eid.msage[index] + 2400959708L;
			e = Function_32Length(d);
			d = Function_32Length(c);
			c = Function_32Length(Function_R30(b));
			b = Function_32Length(a);
			a = Function_32Length(t);
			index += 1;
		}

		while(index < 80)
		{
			Function_NW(index, eid);
			t = Function_R5(a) + Function_I(b, c, d) + e + eid.msage[index] + 3395469782L;
			e = Function_32Length(d);
			d = Function_32Length(c);
			c = Function_32Length(Function_R30(b));
			b = Function_32Length(a);
			a = Function_32Length(t);
			index += 1;
		}
		
		// Adding can exceed 32 bits, so each word is reduced right after. Starting values stored
		// as negative longs end up positive here.
		eid.digest[0] += a;
		eid.digest[1] += b;
		eid.digest[2] += c;
		eid.digest[3] += d;
		eid.digest[4] += e;

		eid.digest[0] = Function_32Length(eid.digest[0]);
		eid.digest[1] = Function_32Length(eid.digest[1]);
		eid.digest[2] = Function_32Length(eid.digest[2]);
		eid.digest[3] = Function_32Length(eid.digest[3]);
		eid.digest[4] = Function_32Length(eid.digest[4]);
	}
	
	long Function_F(long x, long y, long z)
	{
		long F_tem1, F_tem2, F_sum;
		
		// Written as z ^ (x & (y ^ z)), this takes the y bit where x is 1 and the z bit where x is
		// 0. For x=1, y=1, z=0 it gives 1.
		F_tem1 = y ^ z;
		F_tem2 = x & F_tem1;
		F_sum =  z ^ F_tem2;

		return Function_32Length(F_sum);
	}
	
	long Function_G(long x, long y, long z)
	{
		long F_sum;
		
		F_sum = x ^ y;
		F_sum = F_sum ^ z;

		return Function_32Length(F_sum);
	}
		
	long Function_H(long x, long y, long z)
	{
		long F_tem1, F_tem2, F_tem3, F_sum;
		
		// Gives the majority of the three inputs: a bit is set when at least two of x, y and z
		// have it.
		F_tem1 = y | z;
		F_tem2 = x & F_tem1;
		F_tem3 = y & z;
		F_sum = F_tem2 | F_tem3;
		return Function_32Length(F_sum);
	}
	
	long Function_I(long x, long y, long z)
	{
		long F_sum;
		
		F_sum = x ^ y;
		F_sum = F_sum ^ z;
		return Function_32Length(F_sum);
	}
	
	long Function_R(long a, long s)
	{
		// Rotates a 32-bit value left by s but leaves the shifted-out bits above bit 31, so
		// callers must pass the result through Function_32Length.
		return (a << s) + (a >> (32 - s));
	}
    
	long Function_R5(long a)
	{
		long t1, t2;
		
		// Rotates left by 5 within 32 bits. For 0x80000001 the masked left part is 0x20 and the
		// right part 0x10, giving 0x30.
		t1 = a << 5 & 0xFFFFFFE0L;
		t2 = (a >> 27) & (0x0000001FL);
		return t1 + t2;		
	}
	
	long Function_R30(long a)
    {
		long t1, t2;

		// Rotates left by 30, the same as right by 2. Both masks keep the result within 32 bits
		// even when the input is negative.
		t1 = a << 30 & 0xC0000000L;
		t2 = a >> 2  & 0x3FFFFFFFL;
		
		return t1 + t2;
	}
	
	void Function_NW(long j, SHA1_Arithm eid)
    {
		long t;
		// Requires j of at least 16, since it reads the words 3, 8, 14 and 16 places back. Their
		// exclusive-or is rotated left by one.
		t = eid.msage[(int) (j - 3)] ^ eid.msage[(int)(j - 8)] ^
			eid.msage[(int) (j - 14)] ^ eid.msage[(int) (j - 16)];
		
		t = Function_32Length(t);
		eid.msage[(int) j ] = Function_R(t, 1);
		eid.msage[(int) j ] = Function_32Length(eid.msage[(int) j ]);	
	}
	
	long Function_32Length(long longer)
    {
		long upper_32bit, low_32bit, long32;
		
		// Keeps the low 32 bits by rebuilding them from two 16-bit halves, so 0x123456789 becomes
		// 0x23456789 and a negative input becomes non-negative.
		upper_32bit = (longer >> 16) & 0xFFFFL;
		low_32bit   = longer & 0xFFFFL;
		long32      = (upper_32bit << 16) +  low_32bit;
		
		return long32;
	}
}
