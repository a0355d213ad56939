/*
 * Pairs one vendor code with its fixed split amount.
 */
package com.valvirix.sactin.Fees

data class VendorResultModel(var vendor_code  : String,
                             var split_amount_fixed   : Double  )
