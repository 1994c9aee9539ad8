// The AES-EAX key that the project's builder makes from Tink's parameters.
package eax

import com.google.crypto.tink.aead.AesEaxParameters
import util.Bytes

class AesEaxKey(
    val parameters: AesEaxParameters,
    val keyBytes: Bytes,
    val idRequirement: Int?,
    val outputPrefix: Bytes
)
