package com.valvirix.sactin.eLearn.teacher

import android.content.DialogInterface

internal object LiveOnlineClassBroadcasterActivityOnBackPressedClosure2 : DialogInterface.OnClickListener{
  override fun onClick(
      di: DialogInterface?,
      i: Int
  ) {
    // Nothing to do; the dialog closes by itself
  }
}
