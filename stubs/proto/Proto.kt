// Tink's keyset protos under the names the project uses.
package proto

typealias EncryptedKeyset = com.google.crypto.tink.proto.EncryptedKeyset
typealias Keyset = com.google.crypto.tink.proto.Keyset
typealias KeysetKey = com.google.crypto.tink.proto.Keyset.Key
typealias KeyStatusType = com.google.crypto.tink.proto.KeyStatusType
typealias OutputPrefixType = com.google.crypto.tink.proto.OutputPrefixType
typealias KeyMaterialType = com.google.crypto.tink.proto.KeyData.KeyMaterialType
