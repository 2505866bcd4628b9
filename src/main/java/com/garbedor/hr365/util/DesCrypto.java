/*
 * Encrypts strings and decrypts bytes with DES in ECB mode and PKCS7 padding. The constructor
 * registers the SunJCE provider and builds a fixed key. Decryptor and Encrytor use that key, while
 * decryptor builds a key from the caller's string. Every method re-initialises the one shared
 * cipher before doFinal and keeps its result in lastOutput.
 */
package com.garbedor.hr365.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

    private byte[] lastOutput;
    private SecretKey key;
    private Cipher cipher;
	
    public DesCrypto () throws NoSuchAlgorithmException, NoSuchPaddingException{
        Security.addProvider(new com.sun.crypto.provider.SunJCE());
        
        key = new SecretKeySpec(new String("CHANGEME").getBytes(), "DES");
        cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
    }
    
    public byte[] Decryptor(byte[] raw) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        cipher.init(Cipher.DECRYPT_MODE, key);
        lastOutput = cipher.doFinal(raw);
        return lastOutput;
    }
    
    public byte[] Encrytor(String s) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // getBytes uses the platform default charset, so the decrypting side must use the same
        // charset to get the text back.
        byte[] input = s.getBytes();
        lastOutput = cipher.doFinal(input);
        return lastOutput;
    }
    
    public byte[] decryptor(byte[] raw, String str) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
    	
    	// A DES key needs 8 bytes. init throws InvalidKeyException when str yields fewer.
    	SecretKey _key = new SecretKeySpec(new String(str).getBytes(), "DES");
    	
        cipher.init(Cipher.DECRYPT_MODE, _key);
        lastOutput = cipher.doFinal(raw);
        return lastOutput;
    }
}
