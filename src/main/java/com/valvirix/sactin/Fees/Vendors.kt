/*
 * Wraps a list of vendor split entries under one field.
 */
package com.valvirix.sactin.Fees

data class Vendors(
                      val vendors: ArrayList<VendorResultModel>)
