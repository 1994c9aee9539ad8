// Tink's AES-EAX parameters, and the key that the project's builder makes from them.
package eax

import util.Bytes

typealias AesEaxParameters = com.google.crypto.tink.aead.AesEaxParameters
typealias Variant = com.google.crypto.tink.aead.AesEaxParameters.Variant

class AesEaxKey(
    val parameters: AesEaxParameters,
    val keyBytes: Bytes,
    val idRequirement: Int?,
    val outputPrefix: Bytes
)
