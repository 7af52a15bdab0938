/*
 * Serializes values to JSON with Gson and stores their bytes in twenty slots. Each slot is chosen
 * by a ChordPayloadEnum's index and decoded back with that enum's type. One static array is shared
 * by addPayload, getPayloadValue, the no-argument reset and load. newPayload fills a separate
 * array and leaves the shared one as it was.
 */
package com.dranora.ronda.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.dranora.ronda.enumeration.chord.ChordPayloadEnum;

import java.util.Arrays;

public class ChordPayload {

    private static int ELEMENT_SIZE = 20;
    static Gson gson = new Gson();

    private static byte[][] payload = new byte[ELEMENT_SIZE][];
    private static byte[] EMPTY_BYTE = new byte[0];

    static {
        reset();
    }

    public static byte[][] newPayload(ChordPayloadEnum chordPayloadEnum, Object object) {
        byte[][] new_payload = new byte[ELEMENT_SIZE][];
        reset(new_payload);

        String value = gson.toJson(object,chordPayloadEnum.getType());
        return add(chordPayloadEnum,value,new_payload);
    }


    public static byte[][] addPayload(ChordPayloadEnum chordPayloadEnum, Object object) {

        String value = gson.toJson(object,chordPayloadEnum.getType());
        return add(chordPayloadEnum,value);
    }

    private static byte[][] add(ChordPayloadEnum chordPayloadEnum, String value){
        return add(chordPayloadEnum,value,payload);
    }

    private static byte[][] add(ChordPayloadEnum chordPayloadEnum, String value, byte[][] payload){
        // getBytes uses the platform default charset, the same one new String uses when the slot
        // is read back.
        payload[chordPayloadEnum.getIndex()]=value.getBytes();
        return payload;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPayloadValue(ChordPayloadEnum chordPayloadEnum) {

        T t = null;

        try{
            byte[] data = payload[chordPayloadEnum.getIndex()];
            // A slot that is null or still EMPTY_BYTE yields null, as does any parse failure,
            // which is only logged.
            if (data != null && !Arrays.equals(data, EMPTY_BYTE)) {
                t = gson.fromJson(new String(data),chordPayloadEnum.getType());
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            Log.e("Ronda","error when parsing response "+ex.getMessage());
        }

        return t;
    }

    public static void reset(byte[][] payload){
        for (int i=0; i< ELEMENT_SIZE ; i++) payload[i]=EMPTY_BYTE;
    }

    public static void reset(){
        reset(payload);
    }


    public static void load(byte[][] payload){
        // The shared array becomes the caller's array itself, so later addPayload calls write into
        // it.
        ChordPayload.payload=payload;
    }

}
