/*
 * Encodes a string set as one space-separated string and decodes it back, e.g. {"a", "b"} becomes
 * "a b". Decoding splits on single spaces and drops empty pieces, so "a  b " yields {"a", "b"} and
 * duplicates collapse.
 */
package com.taptap.sdk.login.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object SetAsStringSerializer : KSerializer<Set<String>> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("Set", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Set<String> {
        return decoder.decodeString().split(" ").filter { it.isNotEmpty() }.toSet()
    }

    override fun serialize(encoder: Encoder, value: Set<String>) {
        encoder.encodeString(value.joinToString(" "))
    }
}
