/*
 * Stand-in for an NFC tag (a device): an in-memory tag behind the platform's INfcTag service, so
 * that the platform's own Ndef, NdefFormatable and NfcV classes run against it. What is written is
 * kept, and a later tap reads it back. Each tap() hands out a new Tag object, as a phone does.
 */
package com.bribenex.stub;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class NfcTagStandIn extends INfcTag.Stub {

    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;
    private final byte[] id;
    private final boolean nfcV;
    private final int maxSize;
    private boolean formatted;
    private boolean writable = true;
    private NdefMessage message;
    private final byte[] memory;

    /** A blank NFC-A tag of maxSize bytes that can be NDEF-formatted. */
    public static NfcTagStandIn blank(byte[] id, int maxSize) {
        return new NfcTagStandIn(id, false, maxSize, null);
    }

    /** An NfcV (ISO 15693) tag holding the given memory. */
    public static NfcTagStandIn nfcV(byte[] id, byte[] memory) {
        return new NfcTagStandIn(id, true, 0, memory);
    }

    private NfcTagStandIn(byte[] id, boolean nfcV, int maxSize, byte[] memory) {
        this.id = id;
        this.nfcV = nfcV;
        this.maxSize = maxSize;
        this.memory = memory;
    }

    public void makeReadOnly() {
        writable = false;
    }

    public NdefMessage message() {
        return message;
    }

    /** The tag as the platform hands it over when it comes into the field. */
    public Tag tap() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Bundle[] extras = nfcV ? new Bundle[]{new Bundle()} : new Bundle[]{new Bundle(), ndef};
        Tag tag = new Tag(id, getTechList(1), extras, 1, 0, this);
        // Robolectric's shadow of BasicTagTechnology.connect() does not record the connection on
        // the Tag, so the tag records the technology that the app connects to here.
        tag.setConnectedTechnology(getTechList(1)[nfcV ? 0 : 1]);
        return tag;
    }

    /** The intent of a tap delivered by foreground dispatch. */
    public Intent tapIntent() {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tap()).putExtra(NfcAdapter.EXTRA_ID, id);
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }

    @Override
    public int connect(int nativeHandle, int technology) {
        return SUCCESS;
    }

    @Override
    public int reconnect(int nativeHandle) {
        return SUCCESS;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return nfcV ? new int[]{TagTechnology.NFC_V}
                : new int[]{TagTechnology.NFC_A, formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE};
    }

    @Override
    public boolean isNdef(int nativeHandle) {
        return formatted;
    }

    @Override
    public boolean isPresent(int nativeHandle) {
        return true;
    }

    @Override
    public TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        return nfcV ? new TransceiveResult(TransceiveResult.RESULT_SUCCESS, memory)
                : new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public NdefMessage ndefRead(int nativeHandle) {
        return message;
    }

    @Override
    public int ndefWrite(int nativeHandle, NdefMessage msg) {
        if (!formatted || !writable || msg.toByteArray().length > maxSize) {
            return ERROR_IO;
        }
        message = msg;
        return SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int nativeHandle) {
        writable = false;
        return SUCCESS;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return writable;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        if (nfcV || !writable) {
            return ERROR_IO;
        }
        formatted = true;
        return SUCCESS;
    }

    @Override
    public Tag rediscover(int nativeHandle) {
        return tap();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
