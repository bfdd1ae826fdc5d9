/*
 * Encrypts strings with DES into uppercase hex text and decrypts such text back. The String
 * encrypt and decrypt read the key from AppConfig, first storing a fixed default there when none
 * is set. They then call the byte-array versions, which build a DES SecretKey from the key bytes
 * and run a Cipher once. byte2hex and hex2byte convert between raw bytes and hex text. Both String
 * methods print and swallow any exception, returning null.
 */
package com.valrevio.cloudpn.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtil {
    private static final String DES = "DES";
    /**
     * Description 根据键值进行加密
     * @param key  加密键byte数组
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when fewer than 8
        // are given.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);// 设置工作模式为加密模式，给出密钥和随机数
        return cipher.doFinal(data);
    }

    /**
     * Description 根据键值进行解密
     * @param key  加密键byte数组
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return cipher.doFinal(data);
    }
    /**
     * Description 根据键值进行解密
     */
    public static final String decrypt(String inputText){
        try {
            // Null or empty input is returned as given, without decryption.
            if (inputText == null || G.isEmptyOrNull(inputText)) return inputText;
            if (G.isEmptyOrNull(AppConfig.instance.getDesKey())){
                // The default is written into AppConfig, so later calls and other readers of
                // getDesKey see the same key.
                AppConfig.instance.setDesKey("12345678");
            }


            // Hex text is turned to bytes and decrypted. The result is decoded with the platform
            // default charset, while encrypt uses UTF-8. Odd length, non-hex digits, a wrong key
            // or bad padding end in the catch and return null.
            return new String(EncryptUtil.decrypt(hex2byte(inputText.getBytes()), AppConfig.instance.getDesKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 以十六进制打印字节数组
     */
    public static void PrintHex(byte[] data){

        for ( byte b : data) {
            // Prints each byte as two uppercase hex digits and a space; for example {10, -1}
            // prints "0A FF ".
            System.out.print(String.format("%02X ", b));
        }
        System.out.println();
    }
    /**
     * Description 根据键值进行加密
     */
    public static final String encrypt(String inputText) {
        try {
            if (G.isEmptyOrNull(AppConfig.instance.getDesKey())){
                AppConfig.instance.setDesKey("12345678");
            }

            // A null inputText throws inside the try, so the method returns null.
            return byte2hex(EncryptUtil.encrypt(inputText.getBytes("utf-8"), AppConfig.instance.getDesKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bytes转换成Hex
     */
    public static String byte2hex(byte[] b) {
        String hs="";
        String stmp="";
        for (int n=0;n<b.length;n++) {
            // Masking with 0xFF treats the byte as unsigned: -1 becomes 255 and "ff", while 10
            // becomes "a" and is padded to "0a", so {10, -1} ends as "0AFF".
            stmp=(Integer.toHexString(b[n] & 0XFF));
            if (stmp.length()==1) hs=hs+"0"+stmp;
            else hs=hs+stmp;
        }
        return hs.toUpperCase(); //转成大写

    }
    /**
     * Hex转换成Bytes
     */
    public static byte[] hex2byte(byte[] b) {
        // Each pair of characters is parsed base 16 and narrowed to a byte, so "0AFF" becomes {10,
        // -1}; a non-hex pair throws NumberFormatException.
        if((b.length%2)!=0)
            throw new IllegalArgumentException("长度不是偶数");
        byte[] b2 = new byte[b.length/2];
        for (int n=0;n<b.length;n+=2) {
            String item = new String(b,n,2);
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
            b2[n/2] = (byte) Integer.parseInt(item,16);
        }

        return b2;
    }
}
