/*
 * Pairs each region with an action string. from() returns the entry whose regionType matches and
 * throws IllegalStateException when none does.
 */
package com.taptap.sdk.login.impl.data.model

import com.taptap.sdk.initializer.api.model.RegionType

enum class Actions {
    CN {
        override val action: String
            get() = "com.taptap.sdk.action"

        override val regionType: RegionType
            get() = RegionType.CN
    },
    GLOBAL {
        override val action: String
            get() = "com.taptap.global.sdk.action"

        override val regionType: RegionType
            get() = RegionType.GLOBAL
    },
    ;

    abstract val action: String
    abstract val regionType: RegionType

    companion object {
        /**
         * 根据 [RegionType] 获取对应的 [Actions]
         */
        fun from(regionType: RegionType): Actions {
            // The regionType map is rebuilt on every call. For example, RegionType.GLOBAL returns
            // GLOBAL. If two entries shared a region, associateBy would keep the last one.
            return Actions.entries.associateBy { it.regionType }
                .getOrElse(regionType) {
                    throw IllegalStateException("No matching action for region type: $regionType")
                }
        }
    }
}
