// Tink's Aead primitive under the name the project uses.
package aead

typealias Aead = com.google.crypto.tink.Aead
