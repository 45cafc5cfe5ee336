package com.huawei.android.os;

/** Test double: its presence makes SystemInfo take the EMUI branch, as on an EMUI phone. */
public class BuildEx {
}
