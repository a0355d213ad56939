// Stand-in for the AWS SDK's regions (the S3 upload stand-in stores files with the backend stand-in, in no region).
package com.amazonaws.regions

enum class Regions { AP_SOUTH_1 }

class Region private constructor(val regions: Regions) {
    companion object {
        fun getRegion(regions: Regions) = Region(regions)
    }
}
