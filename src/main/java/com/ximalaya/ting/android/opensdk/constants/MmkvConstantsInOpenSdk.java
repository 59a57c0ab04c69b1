/*
 * Names the MMKV storage file; as an interface field it is implicitly public static final.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * @describe 保存在mmkv中的常量定义
 */
public interface MmkvConstantsInOpenSdk {
    String OPENSDK_FILENAME_TING_DATA = "ting_data_mmkv";
}
