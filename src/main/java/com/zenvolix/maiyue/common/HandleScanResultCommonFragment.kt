package com.zenvolix.maiyue.common

/** Base of the fragments that start a device scan or bind from their device icon. */
abstract class HandleScanResultCommonFragment : CommonFragment()
