/*
 * Packs many unrelated roles into one class. Each constructor sets an integer kind and fills the
 * untyped slots primary, secondary and tertiary with the objects that role needs, and each method
 * casts those slots back, so a method works only on an instance built by the constructor whose
 * slot types it expects. Keyset handling flows from readEncrypted through fromKeyset to a kind 26
 * holder, whose getPrimitive validates the keys, builds a kind 27 primitive set and hands it to a
 * registered wrapper. Other roles cover a keystore-wrapped AES key with CBC encryption, emoji trie
 * matching and span deletion, view model lookup, constraint widget measuring, gRPC listener
 * callbacks run on the call's executor, image header and bitmap decoding, styled attribute reads,
 * and a per-thread value with a lock-free main-thread path. State shared between calls lives only
 * in kind and the three slots, and some roles need an order of calls: down before up,
 * obtainStyledAttributes before recycle, and set before get.
 */
package app.storage

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.LocaleList
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.Selection
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.compose.ui.node.LayoutNode
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import bitmap.BitmapResource
import bitmap.BufferedImageStream
import checks.Preconditions
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.DataRewinder
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.AesEaxParameters
import com.google.crypto.tink.aead.AesEaxParameters.Variant
import com.google.crypto.tink.internal.MonitoringAnnotations
import com.google.crypto.tink.internal.ProtoKeySerialization
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.KeyData.KeyMaterialType
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import constraint.ConstraintContainer
import constraint.ConstraintWidget
import convert.BitmapTranscoder
import dispatch.FrameScheduler
import drawables.DrawableResources
import eax.AesEaxKey
import emoji.EmojiCallback
import emoji.EmojiNode
import emoji.EmojiRasterizer
import emoji.EmojiSpan
import emoji.EmojiStateMachine
import emoji.GlyphChecker
import engine.Engine
import engine.EngineJob
import engine.Resource
import extras.CreationExtras
import extras.MutableCreationExtras
import flatbuffer.MetadataItem
import fonts.FontResources
import frame.FrameCallbackAdapter
import functions.ResultHandler
import functions.ValueProvider
import gif.GifDrawable
import headers.HeaderParserUtils
import io.grpc.ClientCall.Listener
import io.grpc.Metadata
import io.grpc.MethodDescriptor.MethodType
import io.grpc.Status
import io.grpc.internal.ClientStreamListener
import io.grpc.internal.ClientStreamListener.RpcProgress
import io.grpc.internal.StreamListener.MessageProducer
import intl.TextLocale
import intl.TextLocaleList
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket
import keys.KeyEntry
import keys.KeysetReader
import keys.KeysetUtil
import keys.PrefixKey
import keys.PrimitiveEntry
import keys.PrimitiveWrapper
import keys.Registry
import kotlin.reflect.KClass
import lambdas.LambdaGroup
import loading.HeaderParser
import loading.LoadSource
import loading.Options
import measure.Measure
import measurer.Measurer
import metadata.EmojiMetadata
import platform.PlatformValue
import pool.ArrayPool
import pool.BitmapPool
import primitives.PrimitiveSetBuilder
import range.Range
import range.RangeDefaults
import registry.MutablePrimitiveRegistry
import registry.SerializationRegistry
import resources.ColorResources
import rpc.SequenceCallback
import rpc.UncheckedFailure
import runtime.Errors
import runtime.Threads
import saveable.RegistryEntry
import saveable.SaveableRegistry
import state.ValueState
import support.Holder
import sync.Lock
import threadmap.ThreadMap
import threadmap.ThreadMaps
import tracing.Trace
import transcode.GifTranscoder
import transcode.ResourceTranscoder
import transport.ClientCall
import transport.CloseTask
import transport.InsightBuilder
import transport.ListenerTask
import transport.ReadyTask
import util.Bytes
import viewmodel.ViewModelKey

/**
 * Implements the stream listener, resource transcoder and registry entry interfaces, so a single
 * instance can be handed to gRPC, to an image transcoding pipeline or to a saveable registry,
 * depending on which constructor built it.
 */
open class MultiRoleHolder : ClientStreamListener, ResourceTranscoder, RegistryEntry {

    // enum-less dispatch: personality index chosen by the constructor
    @JvmField
    var kind: Int = 0
    /**
     * First role slot. Its type depends on kind: for example a Keyset for kind 26, a Cipher for
     * kind 1, a Context for kind 23 and a ViewModelStore for kind 20.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second role slot. Depending on kind it holds, among others, the parsed key entry list, a
     * SecureRandom, a TypedArray, the node stack, or the main thread's value.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Third role slot. It often holds the object that the role's methods delegate to or compare
     * against, such as the ClientCall, the snapshot value, the current node or the AES key.
     */
    @JvmField
    var tertiary: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    companion object {

        /** Looks up a public method, walking up to the superclass while [type] itself is not public. */
        @JvmStatic
        fun getPublicMethod(type: Class<*>?, name: String?, parameterTypes: Array<Class<*>>?): Method? {
            // Stays null unless getMethod succeeds, so the catch below returns null for a missing
            // method.
            var method: Method? = null
            if (type != null) {
                var modifiers = 0
                try {
                    // For a non-public class, even its public methods are looked up on the
                    // superclass chain instead, so the returned Method comes from a public
                    // declaring type. The walk ends with null once the superclass runs out.
                    if ((type.modifiers and Modifier.PUBLIC) == 0) {
                        return getPublicMethod(type.superclass, name, parameterTypes)
                    }
                    // A null parameter array is treated as an empty one, so the lookup then
                    // matches the no-argument overload of name.
                    method = type.getMethod(name, *(parameterTypes ?: emptyArray()))
                    modifiers = method.modifiers
                } catch (e: NoSuchMethodException) {
                    return method
                }
                // A method is returned only when its own modifiers are public; anything else falls
                // through to null.
                if ((modifiers and Modifier.PUBLIC) != 0) {
                    return method
                }
            }
            return null
        }

        /**
         * Wraps the styled attributes in a kind 23 holder, passing 0 as the default style resource
         * so only defStyleAttr supplies defaults. The caller must call recycle() once it has
         * finished reading values.
         */
        @JvmStatic
        fun obtainStyledAttributes(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): MultiRoleHolder {
            return MultiRoleHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        /** Reads an encrypted keyset and decrypts it with [masterKey]. */
        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun readEncrypted(reader: KeysetReader, masterKey: Aead): MultiRoleHolder {
            val associatedData = ByteArray(0)
            // The reader's stream must be a ByteArrayInputStream; any other stream type fails this
            // cast before parsing starts.
            val input = reader.stream as ByteArrayInputStream
            val encryptedKeyset = try {
                EncryptedKeyset.parseFrom(input, ExtensionRegistryLite.getEmptyRegistry())
            } finally {
                // Closing in finally releases the stream even when the encrypted keyset fails to
                // parse.
                input.close()
            }
            // Rejects an empty ciphertext before calling the master key, so decryption is never
            // attempted on zero bytes.
            if (encryptedKeyset.getEncryptedKeyset().size() == 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val keyset = try {
                val decrypted = Keyset.parseFrom(
                    masterKey.decrypt(encryptedKeyset.getEncryptedKeyset().toByteArray(), associatedData),
                    ExtensionRegistryLite.getEmptyRegistry()
                )
                // A decrypted keyset with no keys is rejected. This exception is not an
                // InvalidProtocolBufferException, so it passes through the catch below unchanged.
                if (decrypted.getKeyCount() <= 0) {
                    throw GeneralSecurityException("empty keyset")
                }
                decrypted
            } catch (e: InvalidProtocolBufferException) {
                throw GeneralSecurityException("invalid keyset, corrupted key material")
            }
            return fromKeyset(keyset)
        }

        /** Deletes a whole emoji span when the cursor touches it. */
        @JvmStatic
        fun handleDeleteKey(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            // Any held modifier, such as shift or alt, makes the method return false without
            // touching the text.
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // Acts only on a collapsed cursor. With a selected range, or when either end is
                // unset (-1), nothing is deleted.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // Matches forward delete with the cursor at the span's start,
                            // backspace with the cursor at its end, or a cursor strictly inside.
                            // Example: for a span covering 3..5, backspace at 5 or either key at 4
                            // deletes 3..5, while forward delete at 5 matches nothing.
                            if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                editable.delete(spanStart, spanEnd)
                                // Stops at the first matching span, so at most one emoji span is
                                // removed per key press.
                                return true
                            }
                        }
                    }
                }
            }
            // False means no span was deleted by this method.
            return false
        }

        /**
         * Builds a kind 26 holder that pairs the keyset with one parsed entry per key, in the same
         * order as the keyset's key list.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun fromKeyset(keyset: Keyset): MultiRoleHolder {
            if (keyset.getKeyCount() <= 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val keyCount = keyset.getKeyCount()
            val entries = ArrayList<KeyEntry?>(keyCount)
            for (key in keyset.getKeyList()) {
                val keyId = key.getKeyId()
                // RAW output-prefix keys carry no ID requirement; every other prefix type passes
                // the key ID as its requirement.
                val idRequirement: Int? = if (key.getOutputPrefixType() == OutputPrefixType.RAW) null else keyId
                val serialization = try {
                    ProtoKeySerialization.create(
                        key.getKeyData().getTypeUrl(),
                        key.getKeyData().getValue(),
                        key.getKeyData().getKeyMaterialType(),
                        key.getOutputPrefixType(),
                        idRequirement
                    )
                } catch (e: GeneralSecurityException) {
                    // A serialization that cannot even be created aborts the whole call as an
                    // unchecked failure, unlike the parse failures below, which are tolerated.
                    throw UncheckedFailure("Creating a protokey serialization failed", e)
                }
                try {
                    val parsedKey = SerializationRegistry.globalInstance.parseKey(serialization)
                    val ordinal = key.getStatus().ordinal
                    // Only statuses whose ordinal is 1, 2 or 3 produce an entry. Any other status,
                    // or a key the global serialization registry cannot parse, leads to a null
                    // entry.
                    if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                        throw GeneralSecurityException("Unknown key status")
                    }
                    entries.add(KeyEntry(parsedKey))
                } catch (e: GeneralSecurityException) {
                    // Adding null instead of skipping keeps list index i aligned with keyset key
                    // i, which getPrimitive relies on when it reads secondary[i].
                    entries.add(null)
                }
            }
            val unmodifiableEntries = Collections.unmodifiableList(entries)
            // Wraps the read-only list together with the keyset; the constructor sets the
            // annotations slot to MonitoringAnnotations.EMPTY.
            return MultiRoleHolder(keyset, unmodifiableEntries)
        }
    }

    private fun releaseResources() {}

    /**
     * Turns a kind 26 holder into a primitive of targetClass. It first checks the enabled keys,
     * then gets a legacy primitive and a full primitive for each enabled key, collects them into a
     * kind 27 set and finally lets the registered wrapper for targetClass wrap that set.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(targetClass: Class<*>): Any? {
        var inputPrimitiveClass: Class<*>? = null
        try {
            // The global registry maps each target primitive class to a wrapper that states which
            // input primitive class its set must contain.
            val wrappers = MutablePrimitiveRegistry.globalInstance.registry.get().wrappers
            if (!wrappers.containsKey(targetClass)) {
                throw GeneralSecurityException("No input primitive class for " + targetClass + " available")
            }
            // Both a missing registration and a failing lookup end at the null check below, so
            // callers see the same "No wrapper found" error either way.
            inputPrimitiveClass = (wrappers.get(targetClass) as PrimitiveWrapper).getInputPrimitiveClass()
        } catch (e: GeneralSecurityException) {
            // reported below as a missing wrapper
        }
        if (inputPrimitiveClass == null) {
            throw GeneralSecurityException("No wrapper found for " + targetClass.name)
        }
        val keyset = primary as Keyset
        val primaryKeyId = keyset.getPrimaryKeyId()
        val iterator = keyset.getKeyList().iterator()
        var allPublic = true
        var enabledCount = 0
        var hasPrimary = false
        val enabled = KeyStatusType.ENABLED
        // Validation looks only at ENABLED keys; keys with any other status are skipped without
        // inspecting their data.
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key.getStatus() != enabled) {
                continue
            }
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", key.getKeyId()))
            }
            if (key.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", key.getKeyId()))
            }
            if (key.getStatus() == KeyStatusType.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", key.getKeyId()))
            }
            // Two enabled keys sharing the primary key ID are rejected, so at most one entry can
            // be marked primary later.
            if (key.getKeyId() == primaryKeyId) {
                if (hasPrimary) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                hasPrimary = true
            }
            // allPublic stays true only if every enabled key has ASYMMETRIC_PUBLIC key material.
            if (key.getKeyData().getKeyMaterialType() != KeyMaterialType.ASYMMETRIC_PUBLIC) {
                allPublic = false
            }
            enabledCount++
        }
        if (enabledCount == 0) {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // A keyset without an enabled primary key is accepted only when all of its enabled keys
        // are public. For example, two enabled public keys with neither matching the primary ID
        // still pass this check.
        if (!hasPrimary && !allPublic) {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        // The builder starts with fresh collections; a non-null entries map marks it as still open
        // for changes.
        val builder = PrimitiveSetBuilder()
        builder.entries = ConcurrentHashMap<Any?, Any?>()
        builder.entriesInOrder = ArrayList<Any?>()
        builder.primitiveClass = inputPrimitiveClass
        builder.annotations = MonitoringAnnotations.EMPTY
        if (builder.entries == null) {
            throw IllegalStateException("setAnnotations cannot be called after build")
        }
        // Replaces the default annotations with the holder's own; fromKeyset sets them to
        // MonitoringAnnotations.EMPTY.
        builder.annotations = tertiary as MonitoringAnnotations
        // Iterates by index rather than by iterator so that key i can be paired with parsed entry
        // i from the secondary list.
        for (i in 0 until keyset.getKeyCount()) {
            val key = keyset.getKey(i)
            if (key.getStatus().equals(enabled)) {
                val legacyPrimitive: Any? = try {
                    val keyData = key.getKeyData()
                    Registry.getPrimitive(keyData.getTypeUrl(), keyData.getValue(), inputPrimitiveClass)
                } catch (e: GeneralSecurityException) {
                    // Only "no key manager" and "not supported by key manager" failures are
                    // tolerated, yielding a null legacy primitive; any other error aborts the
                    // whole call.
                    if (!e.message!!.contains("No key manager found for key type ")
                        && !e.message!!.contains(" not supported by key manager of type ")
                    ) {
                        throw e
                    }
                    null
                }
                val keyEntries = secondary as List<*>
                // A null entry from fromKeyset, or any failure to build the full primitive, leaves
                // the full primitive null.
                val fullPrimitive: Any? = if (keyEntries[i] != null) {
                    val parsedKey = (keyEntries[i] as KeyEntry).key
                    try {
                        Registry.getFullPrimitive(parsedKey, inputPrimitiveClass)
                    } catch (e: GeneralSecurityException) {
                        null
                    }
                } else {
                    null
                }
                // Each enabled key needs at least one of the two primitive forms; a key with
                // neither stops the build.
                if (fullPrimitive == null && legacyPrimitive == null) {
                    throw GeneralSecurityException(
                        "Unable to get primitive " + inputPrimitiveClass + " for key of type "
                                + key.getKeyData().getTypeUrl()
                    )
                }
                if (key.getKeyId() == keyset.getPrimaryKeyId()) {
                    // The flag marks the entry whose ID equals the primary key ID, which the
                    // builder records as its primary entry.
                    builder.addPrimitive(fullPrimitive, legacyPrimitive, key, true)
                } else {
                    builder.addPrimitive(fullPrimitive, legacyPrimitive, key, false)
                }
            }
        }
        val builtEntries = builder.entries
        // Entries become null after a build, so reaching this point with null means the builder
        // was already used.
        if (builtEntries == null) {
            throw IllegalStateException("build cannot be called twice")
        }
        val primitiveClass = builder.primitiveClass as Class<*>
        // Builds a kind 27 holder: the entries map goes into primary, the primary entry into
        // secondary and the annotations into tertiary.
        val primitiveSet = MultiRoleHolder(
            builtEntries,
            builder.entriesInOrder as ArrayList<*>,
            builder.primaryEntry as PrimitiveEntry?,
            builder.annotations as MonitoringAnnotations,
            primitiveClass
        )
        // Clearing entries marks the builder as consumed, which the null check above uses to
        // refuse a second build.
        builder.entries = null
        val wrappers = MutablePrimitiveRegistry.globalInstance.registry.get().wrappers
        if (!wrappers.containsKey(targetClass)) {
            throw GeneralSecurityException("No wrapper found for $targetClass")
        }
        val wrapper = wrappers.get(targetClass) as PrimitiveWrapper
        // The wrapper is looked up again and must take the same input primitive class that the set
        // was built with, otherwise wrapping is refused.
        if (primitiveClass != wrapper.getInputPrimitiveClass()) {
            throw GeneralSecurityException("Input primitive type of the wrapper doesn't match the type of primitives in the provided PrimitiveSet")
        }
        return wrapper.wrap(primitiveSet)
    }

    /**
     * Looks up entries in a kind 27 set by output prefix bytes. The bytes are wrapped in PrefixKey
     * so that map lookup compares prefixes by their contents.
     */
    fun lookupByKey(identifier: ByteArray): List<*> {
        val prefix = PrefixKey(identifier)
        val list = (primary as ConcurrentHashMap<*, *>).get(prefix) as List<*>?
        if (list != null) {
            return list
        }
        // An unknown prefix gives the shared empty list rather than null, so callers can iterate
        // without a null check.
        return Collections.EMPTY_LIST
    }

    /**
     * Kind 20 lookup: returns the model stored under key if it is an instance of modelClass,
     * otherwise creates a new one with the factory and stores it.
     */
    fun getViewModel(key: String, modelClass: KClass<*>): ViewModel {
        val store = primary as ViewModelStore
        val viewModels = store.map
        val existing = viewModels.get(key)
        val isInstance = modelClass.isInstance(existing)
        val factory = secondary as ViewModelProvider.Factory
        if (isInstance) {
            // A reused model is reported to a factory that implements OnRequeryFactory before it
            // is returned.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(existing!!)
            }
            return existing as ViewModel
        }
        // Copies the creation extras and adds the store key, so the factory can see which key the
        // model is created for without changing the shared extras.
        val extras: CreationExtras = MutableCreationExtras(tertiary as CreationExtras)
        extras.map.put(ViewModelKey.INSTANCE, key)
        // Each AbstractMethodError falls back to an older create overload: first the
        // Class-with-extras form, then the Class-only form.
        val viewModel: ViewModel = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java as Class<ViewModel>, extras)
            } catch (e2: AbstractMethodError) {
                factory.create(modelClass.java as Class<ViewModel>)
            }
        }
        // A model of a different class under the same key is replaced. Example: key holds an A and
        // B is requested, so a new B is stored and the old A is cleared.
        val previous = viewModels.put(key, viewModel)
        if (previous != null) {
            previous.`clear$lifecycle_viewmodel_release`()
        }
        return viewModel
    }

    /** Checks whether the platform font can already draw the emoji; the answer is cached on [rasterizer]. */
    fun checkGlyph(text: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer): Boolean {
        // The low two bits of rasterizer.cache cache the answer: 0 means not yet checked, 1 means
        // no glyph and 2 means the glyph exists. Bit 4 is kept as it is.
        if ((rasterizer.cache and 3) == 0) {
            val glyphChecker = tertiary as GlyphChecker
            val item: MetadataItem = rasterizer.getMetadataItem()
            val fieldOffset = item.offset(8)
            if (fieldOffset != 0) {
                item.buffer.getShort(fieldOffset + item.position)
            }
            val builderCache = GlyphChecker.builderCache
            // The shared builder is created on first use and cleared before each use, so it never
            // carries text from an earlier check.
            if (builderCache.get() == null) {
                builderCache.set(StringBuilder())
            }
            val builder = builderCache.get()
            builder.setLength(0)
            // Copies the chars in [start, end) one by one, so end must not exceed the text length.
            for (i in start until end) {
                builder.append(text[i])
            }
            val paint = glyphChecker.paint
            val candidate = builder.toString()
            val hasGlyph = paint.hasGlyph(candidate)
            val exclusionBit = rasterizer.cache and 4
            // Example: a cache of 4 with a glyph present becomes 4 or 2 = 6, and 6 and 3 = 2, so
            // later calls return true without touching the paint again.
            rasterizer.cache = if (hasGlyph) exclusionBit or 2 else exclusionBit or 1
        }
        return (rasterizer.cache and 3) == 2
    }

    /**
     * Reflectively calls the method named by secondary, with parameter types from tertiary, on the
     * socket. A missing method becomes an AssertionError, and an InvocationTargetException reaches
     * the caller unchanged.
     */
    fun invoke(socket: SSLSocket, vararg args: Any?): Any? {
        val method = findMethod(socket.javaClass)
            ?: throw AssertionError("Method " + (secondary as String?) + " not supported for object " + socket)
        try {
            return method.invoke(socket, *args)
        } catch (e: IllegalAccessException) {
            val error = AssertionError("Unexpectedly could not call: $method")
            error.initCause(e)
            throw error
        }
    }

    /**
     * Like invoke, but a missing or inaccessible method is silently skipped. An exception thrown
     * by the target is rethrown directly if it is a RuntimeException and wrapped in an
     * AssertionError otherwise.
     */
    fun invokeOptional(socket: SSLSocket, vararg args: Any?) {
        try {
            val method = findMethod(socket.javaClass)
            if (method != null) {
                try {
                    method.invoke(socket, *args)
                } catch (e: IllegalAccessException) {
                    // ignored
                }
            }
            return
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            if (cause is RuntimeException) {
                throw cause
            }
            val error = AssertionError("Unexpected exception")
            error.initCause(cause)
            throw error
        }
    }

    /**
     * Requires the method to exist, then unwraps target exceptions the same way invokeOptional
     * does.
     */
    fun invokeWithoutCheckedException(socket: SSLSocket, vararg args: Any?): Any? {
        try {
            return invoke(socket, *args)
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            if (cause is RuntimeException) {
                throw cause
            }
            val error = AssertionError("Unexpected exception")
            error.initCause(cause)
            throw error
        }
    }

    /** True when this state or one of its parents no longer holds the value recorded at creation. */
    fun isDone(): Boolean {
        // Compares by identity against the value captured at construction. If the value is
        // unchanged, the answer comes from the parent chain, and a missing parent means not done.
        // Example: if the child's value is unchanged but the parent's value changed, the child
        // reports done.
        if ((primary as ValueState).value === tertiary) {
            val parent = secondary as MultiRoleHolder?
            if (parent == null || !parent.isDone()) {
                return false
            }
        }
        return true
    }

    /**
     * Kind 28 measuring: copies the widget's behaviors and current size into the shared Measure,
     * lets the measurer fill in the results, then writes size and baseline back to the widget.
     */
    fun measure(strategy: Int, widget: ConstraintWidget, measurer: Measurer): Boolean {
        val behaviors = widget.dimensionBehaviors
        val horizontal = behaviors[0]
        val measure = primary as Measure
        measure.horizontalBehavior = horizontal
        measure.verticalBehavior = behaviors[1]
        measure.horizontalDimension = widget.getWidth()
        measure.verticalDimension = widget.getHeight()
        measure.measuredNeedsSolverPass = false
        measure.measureStrategy = strategy
        // When a side has behavior 3, a positive dimension ratio and a resolved default of 4, the
        // measurer gets behavior 1 for that side instead. Example: width behavior 3, ratio 1.5 and
        // default[0] = 4 give horizontalBehavior 1.
        val horizontalMatchConstraints = measure.horizontalBehavior == 3
        val verticalMatchConstraints = measure.verticalBehavior == 3
        val horizontalUseRatio = horizontalMatchConstraints && widget.dimensionRatio > 0.0f
        val verticalUseRatio = verticalMatchConstraints && widget.dimensionRatio > 0.0f
        val resolvedDefaults = widget.resolvedMatchConstraintDefault
        if (horizontalUseRatio && resolvedDefaults[0] == 4) {
            measure.horizontalBehavior = 1
        }
        if (verticalUseRatio && resolvedDefaults[1] == 4) {
            measure.verticalBehavior = 1
        }
        measurer.measure(widget, measure)
        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        widget.hasBaseline = measure.measuredHasBaseline
        widget.setBaselineDistance(measure.measuredBaseline)
        // The Measure object is reused for every widget, so the strategy is reset to 0 after each
        // measurement.
        measure.measureStrategy = 0
        return measure.measuredNeedsSolverPass
    }

    /**
     * Kind 0: asks the root node's owner to invalidate; a node with no owner is left alone.
     */
    fun invalidateOwner() {
        val owner = (primary as LayoutNode).owner
        if (owner != null) {
            owner.invalidate()
        }
    }

    /**
     * Walks code points from start through the emoji trie of the secondary metadata. Each
     * recognized sequence is reported to callback as a [segmentStart, offset) range, unless the
     * platform already draws it and replaceAll is false. The result is whatever
     * callback.getResult() returns.
     */
    fun findEmojiSegments(
        chars: CharSequence,
        start: Int,
        end: Int,
        maxEmojiCount: Int,
        replaceAll: Boolean,
        callback: EmojiCallback
    ): Any? {
        val emojiState = EmojiStateMachine((secondary as EmojiMetadata).root)
        // Reads the first code point before the loop, so start must be a valid index even when
        // start equals end.
        var cp = Character.codePointAt(chars, start)
        var offset = start
        var segmentStart = start
        var emojiCount = 0
        var processNext = true
        // The loop ends at end, once maxEmojiCount emojis have been reported, or as soon as the
        // callback returns false.
        while (offset < end && emojiCount < maxEmojiCount && processNext) {
            // One step of the state machine: 1 = drop the sequence, 2 = extend it, 3 = flush a found emoji.
            val children = (emojiState.currentNode as EmojiNode).children
            // A trie node without children behaves as if no child matched.
            val node = if (children == null) null else children.get(cp)
            val action: Int
            // State 2 means a sequence is in progress. Outside one, a code point either starts a
            // sequence at depth 1 or is dropped.
            if (emojiState.state != 2) {
                if (node == null) {
                    emojiState.reset()
                    action = 1
                } else {
                    emojiState.state = 2
                    emojiState.currentNode = node
                    emojiState.depth = 1
                    action = 2
                }
            } else if (node != null) {
                emojiState.currentNode = node
                emojiState.depth++
                action = 2
            } else if (cp == 65038) {
                // While a sequence is in progress, code point 65038 drops it outright, and code
                // point 65039 below is stepped over without moving in the trie.
                emojiState.reset()
                action = 1
            } else if (cp != 65039) {
                // Any other code point without a child ends the sequence. It is flushed only if
                // the current node carries emoji data, and a depth-1 match must also pass
                // isEmojiPresentation.
                val current = emojiState.currentNode as EmojiNode
                if (current.data != null) {
                    if (emojiState.depth == 1) {
                        if (!emojiState.isEmojiPresentation()) {
                            emojiState.reset()
                            action = 1
                        } else {
                            emojiState.flushNode = emojiState.currentNode as EmojiNode
                            emojiState.reset()
                            action = 3
                        }
                    } else {
                        emojiState.flushNode = current
                        emojiState.reset()
                        action = 3
                    }
                } else {
                    emojiState.reset()
                    action = 1
                }
            } else {
                action = 2
            }
            emojiState.lastCodepoint = cp
            when (action) {
                1 -> {
                    // A drop restarts one code point after segmentStart, not at offset. Example:
                    // for single-char code points with segmentStart 0 and a failure at offset 2,
                    // scanning resumes at 1.
                    offset = Character.charCount(Character.codePointAt(chars, segmentStart)) + segmentStart
                    if (offset < end) {
                        cp = Character.codePointAt(chars, offset)
                    }
                    segmentStart = offset
                }
                2 -> {
                    // Extending moves past the current code point, which can be two chars long
                    // when it is a surrogate pair.
                    offset = Character.charCount(cp) + offset
                    if (offset < end) {
                        cp = Character.codePointAt(chars, offset)
                    }
                }
                3 -> {
                    // Glyph checking is skipped when replaceAll is true. Only emojis that are
                    // actually reported count toward maxEmojiCount.
                    if (replaceAll || !checkGlyph(chars, segmentStart, offset, (emojiState.flushNode as EmojiNode).data)) {
                        processNext = callback.handleEmoji(chars, segmentStart, offset, (emojiState.flushNode as EmojiNode).data)
                        emojiCount++
                    }
                    // Offset is not advanced on a flush, so the code point that ended the sequence
                    // is examined again as the start of the next segment.
                    segmentStart = offset
                }
            }
        }
        // A sequence still open when the text runs out is flushed under the same rules: it needs
        // data on its node, depth above 1 or emoji presentation, remaining count, a callback that
        // has not stopped, and the glyph check.
        if (emojiState.state == 2 && (emojiState.currentNode as EmojiNode).data != null
            && (emojiState.depth > 1 || emojiState.isEmojiPresentation()) && emojiCount < maxEmojiCount && processNext
            && (replaceAll || !checkGlyph(chars, segmentStart, offset, (emojiState.currentNode as EmojiNode).data))
        ) {
            callback.handleEmoji(chars, segmentStart, offset, (emojiState.currentNode as EmojiNode).data)
        }
        return callback.getResult()
    }

    /**
     * Kind 23: releases the TypedArray, after which none of the attribute getters of this holder
     * may be used.
     */
    fun recycle() {
        (secondary as TypedArray).recycle()
    }

    /**
     * Kind 19 per-thread value. The main thread writes secondary directly without locking; other
     * threads update a ThreadMap held in an AtomicReference, under the tertiary lock object.
     */
    fun set(value: Any?) {
        val id = Thread.currentThread().id
        if (id == Threads.mainThreadId) {
            secondary = value
            return
        }
        synchronized(tertiary!!) {
            val map = (primary as AtomicReference<*>).get() as ThreadMap
            val index = map.find(id)
            // A thread that already has a slot is updated in place; otherwise the reference is
            // replaced by the map that newWith returns.
            if (index >= 0) {
                map.values[index] = value
                return
            }
            (primary as AtomicReference<ThreadMap>).set(map.newWith(id, value))
        }
    }

    /**
     * Kind 28: sets the layout to the given size with both minimums temporarily at 0, then
     * restores the saved minimums, raising a negative one to 0, before running the tertiary
     * container's layout for the given pass.
     */
    fun solveLinearSystem(layout: ConstraintContainer, pass: Int, width: Int, height: Int) {
        val minWidth = layout.minWidth
        val minHeight = layout.minHeight
        layout.minWidth = 0
        layout.minHeight = 0
        layout.setWidth(width)
        layout.setHeight(height)
        // Example: a saved minWidth of -5 comes back as 0, while a saved 40 comes back as 40.
        if (minWidth < 0) {
            layout.minWidth = 0
        } else {
            layout.minWidth = minWidth
        }
        if (minHeight < 0) {
            layout.minHeight = 0
        } else {
            layout.minHeight = minHeight
        }
        val container = tertiary as ConstraintContainer
        container.pass = pass
        container.layout()
    }

    /**
     * Kind 25: removes this provider (tertiary) from the list registered under key. The list is
     * put back only if it still has providers, so an emptied key disappears from the map.
     */
    override fun unregister() {
        val registry = primary as SaveableRegistry
        val providers = registry.valueProviders as MutableMap<Any?, Any?>
        val key = secondary as String
        val list = providers.remove(key) as MutableList<Any?>?
        if (list != null) {
            list.remove(tertiary)
        }
        if (list != null && !list.isEmpty()) {
            (registry.valueProviders as MutableMap<Any?, Any?>).put(key, list)
        }
    }

    /**
     * Kind 0 traversal: pops the most recent parent saved by down() back into tertiary. An empty
     * stack is reported through Errors.fail.
     */
    fun up() {
        val stack = secondary as ArrayList<Any?>
        if (stack.isEmpty()) {
            Errors.fail("empty stack")
        }
        tertiary = stack.removeAt(stack.size - 1)
    }

    /**
     * Kind 28: rebuilds the secondary list with the children whose behavior on either axis is 3,
     * then flags the dependency graph for a rebuild.
     */
    fun updateHierarchy(layout: ConstraintContainer) {
        val variableWidgets = secondary as ArrayList<Any?>
        variableWidgets.clear()
        val size = layout.children.size
        for (i in 0 until size) {
            val widget = layout.children.get(i) as ConstraintWidget
            val behaviors = widget.dimensionBehaviors
            if (behaviors[0] == 3 || behaviors[1] == 3) {
                variableWidgets.add(widget)
            }
        }
        layout.dependencyGraph.needBuildGraph = true
    }

    /**
     * Kind 2 listener: header delivery is handed to the call's executor as a ListenerTask, so the
     * observer never runs on the transport's thread.
     */
    override fun headersRead(headers: Metadata) {
        val call = tertiary as ClientCall
        Trace.beginTask()
        Trace.attachTag()
        Trace.linkIn()
        call.callExecutor.execute(ListenerTask(this, headers))
    }

    override fun onReady() {
        val call = tertiary as ClientCall
        val type = call.method.type
        // Ready events are forwarded only for client-streaming and bidirectional methods; for
        // unary and server-streaming methods they are dropped.
        if (type != MethodType.UNARY && type != MethodType.SERVER_STREAMING) {
            Trace.beginTask()
            Trace.attachTag()
            Trace.linkIn()
            call.callExecutor.execute(ReadyTask(this))
        }
    }

    /**
     * Bitmap drawables are wrapped as a pooled bitmap resource for the secondary transcoder, GIF
     * drawables go to the tertiary transcoder unchanged, and any other drawable yields null.
     */
    override fun transcode(resource: Resource, options: Options): Resource? {
        val drawable = resource.get() as Drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            val bitmapResource = BitmapResource.obtain(primary as BitmapPool, bitmap)
            return (secondary as BitmapTranscoder).transcode(bitmapResource, options)
        }
        if (drawable is GifDrawable) {
            return (tertiary as GifTranscoder).transcode(resource, options)
        }
        return null
    }

    /**
     * Closing goes through closeInternal, which may rewrite the status before the close task is
     * queued.
     */
    override fun closed(status: Status, progress: RpcProgress, trailers: Metadata) {
        Trace.beginTask()
        Trace.attachTag()
        closeInternal(status, trailers)
    }

    /**
     * Builds an AesEaxKey from parameters (primary), key bytes (secondary) and an optional ID
     * requirement (tertiary). The key length must match the parameters, and an ID must be given
     * exactly when the variant is not NO_PREFIX.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): AesEaxKey {
        val parameters = primary as AesEaxParameters?
        if (parameters != null) {
            val keyMaterial = secondary as Holder?
            if (keyMaterial != null) {
                val length = (keyMaterial.value as Bytes).data.size
                if (parameters.keySizeBytes != length) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val noPrefix = Variant.NO_PREFIX
                val variant = parameters.variant
                if (variant !== noPrefix && (tertiary as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant === noPrefix && (tertiary as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                // The output prefix is empty for NO_PREFIX. Otherwise it is a marker byte (0 for
                // CRUNCHY, 1 for TINK) followed by the ID as four big-endian bytes. Example: ID
                // 0x01020304 with TINK gives 01 01 02 03 04.
                val outputPrefix = if (variant === noPrefix) {
                    Bytes.copyFrom(ByteArray(0))
                } else if (variant === Variant.CRUNCHY) {
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                } else {
                    if (variant !== Variant.TINK) {
                        throw IllegalStateException("Unknown AesEaxParameters.Variant: " + (primary as AesEaxParameters).variant)
                    }
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                }
                return AesEaxKey(parameters, keyMaterial.value as Bytes, tertiary as Int?, outputPrefix)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Incoming messages are handed to the call's executor the same way as headers, with the
     * producer wrapped in a ListenerTask.
     */
    override fun messagesAvailable(producer: MessageProducer) {
        val call = tertiary as ClientCall
        Trace.beginTask()
        Trace.attachTag()
        Trace.linkIn()
        call.callExecutor.execute(ListenerTask(this, producer))
    }

    /**
     * Kind 0 reset: empties the parent stack, makes the root current again and removes the root's
     * children.
     */
    fun clear() {
        (secondary as ArrayList<*>).clear()
        tertiary = primary as LayoutNode
        (primary as LayoutNode).removeAll()
    }

    fun closeInternal(status: Status, trailers: Metadata) {
        var closeStatus = status
        var closeTrailers = trailers
        val call = tertiary as ClientCall
        val deadline = call.callOptions.deadline
        // A cancellation that arrives at or after an expired deadline is reported as
        // DEADLINE_EXCEEDED with the stream's timeout insight, and the original trailers are
        // replaced by empty metadata.
        if (closeStatus.code == Status.Code.CANCELLED && deadline != null && deadline.isExpired()) {
            val insight = InsightBuilder(0)
            call.stream.appendTimeoutInsight(insight)
            closeStatus = Status.DEADLINE_EXCEEDED.withDescription("ClientCall was cancelled at or after deadline. $insight")
            closeTrailers = Metadata()
        }
        Trace.linkIn()
        val task = CloseTask(this, closeStatus, closeTrailers)
        call.callExecutor.execute(task)
    }

    /**
     * Kind 16 rewinds its buffered stream and decodes from it; any other kind rewinds the tertiary
     * descriptor and decodes from its file descriptor.
     */
    fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        when (kind) {
            16 -> {
                val stream = (primary as DataRewinder).bufferedStream as BufferedImageStream
                stream.reset()
                return BitmapFactory.decodeStream(stream, null, options)
            }
            else -> return BitmapFactory.decodeFileDescriptor(
                (tertiary as DataRewinder).rewindAndGet().fileDescriptor,
                null, options
            )
        }
    }

    /**
     * Saves the current node on the secondary stack before making node current; up() restores it.
     */
    fun down(node: Any?) {
        (secondary as ArrayList<Any?>).add(tertiary)
        tertiary = node
    }

    /** Encrypts [input] with a fresh random IV; the IV is prepended to the result. */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Kind 1: the result is IV followed by ciphertext. Example: with a 16-byte IV, a 20-byte input
     * pads to 32 bytes, giving 48 bytes in all.
     */
    fun encrypt(input: ByteArray): ByteArray {
        val ivSize = getIvSize()
        // A new random IV is drawn for every call, so encrypting the same input twice gives
        // different output.
        val iv = ByteArray(ivSize)
        (secondary as SecureRandom).nextBytes(iv)
        val ivParameterSpec = createIvSpec(iv)
        val secretKey = tertiary as Key
        val cipher = primary as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        val payload = cipher.doFinal(input)
        val combined = ByteArray(payload.size + ivSize)
        System.arraycopy(iv, 0, combined, 0, ivSize)
        System.arraycopy(payload, 0, combined, ivSize, payload.size)
        return combined
    }

    /**
     * Reads without taking the lock: the main thread gets secondary, and any other thread gets its
     * ThreadMap slot or null if it never called set.
     */
    fun get(): Any? {
        val id = Thread.currentThread().id
        if (id == Threads.mainThreadId) {
            return secondary
        }
        val map = (primary as AtomicReference<*>).get() as ThreadMap
        val index = map.find(id)
        if (index >= 0) {
            return map.values[index]
        }
        return null
    }

    /**
     * Name of the shared-preferences entry that holds the wrapped key. It is open, so a subclass
     * can store its key under another entry.
     */
    open fun getPreferenceKey(): String {
        return "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK"
    }

    /**
     * Called from the kind 1 constructor, so an override runs before the subclass's own fields are
     * initialized. getIvSize and createIvSpec should match whatever cipher it returns.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    open fun createCipher(): Cipher {
        return Cipher.getInstance("AES/CBC/PKCS7Padding")
    }

    /**
     * A resource reference is resolved through ColorResources with the holder's context first; if
     * there is none or it resolves to null, the TypedArray's own value is used.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val value = ColorResources.getColorStateList(primary as Context, resourceId)
                if (value != null) {
                    return value
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

    /**
     * Caches the converted list keyed by the identity of the system LocaleList object, rebuilding
     * it under the tertiary lock whenever getDefault() returns a different instance.
     */
    fun getLocale(): TextLocaleList {
        val systemLocales = LocaleList.getDefault()
        synchronized(tertiary as Lock) {
            val cached = secondary as TextLocaleList?
            if (cached == null || systemLocales !== primary as LocaleList?) {
                val size = systemLocales.size()
                val locales = ArrayList<Any?>(size)
                for (i in 0 until size) {
                    locales.add(TextLocale(PlatformValue(systemLocales.get(i), 5)))
                }
                val result = TextLocaleList(locales)
                primary = systemLocales
                secondary = result
                return result
            }
            return cached
        }
    }

    /**
     * Kind 0: the node that down() last made current, or the root after construction or clear().
     */
    fun getCurrent(): Any? {
        return tertiary
    }

    /**
     * A resource reference goes through DrawableResources with the holder's context; otherwise the
     * TypedArray resolves the value itself.
     */
    fun getDrawable(index: Int): Drawable? {
        val typedArray = secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                return DrawableResources.getDrawable(primary as Context, resourceId)
            }
        }
        return typedArray.getDrawable(index)
    }

    /**
     * A kind 26 holder prints the keyset summary from KeysetUtil; every other kind uses the
     * default text.
     */
    override fun toString(): String {
        return when (kind) {
            26 -> KeysetUtil.getKeysetInfo(primary as Keyset).toString()
            else -> super.toString()
        }
    }

    /**
     * Unlike getDrawable, only a resource reference is resolved, and otherwise the result is null.
     * The lookup holds the drawable manager's lock.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((secondary as TypedArray).hasValue(index)) {
            val resourceId = (secondary as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = AppCompatDrawableManager.get()
                val context = primary as Context
                synchronized(manager) {
                    return manager.resourceManager.getDrawable(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * The TypedValue is created on first use and kept in tertiary, so later font loads reuse it. A
     * restricted context or a missing resource ID gives null.
     */
    fun getFont(index: Int, style: Int, fontCallback: ResourcesCompat.FontCallback?): Typeface? {
        val resourceId = (secondary as TypedArray).getResourceId(index, 0)
        if (resourceId != 0) {
            if ((tertiary as TypedValue?) == null) {
                tertiary = TypedValue()
            }
            val typedValue = tertiary as TypedValue
            val context = primary as Context
            if (!context.isRestricted) {
                return FontResources.loadFont(context, resourceId, typedValue, style, fontCallback, true, false)
            }
        }
        return null
    }

    /**
     * Kind 16 passes its rewound buffered stream to a shared helper. Kind 17 gives each parser a
     * new stream over the rewound descriptor, returns the first type that is not UNKNOWN, and
     * returns UNKNOWN when no parser matches or the list is empty.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageType {
        when (kind) {
            16 -> {
                val stream = (primary as DataRewinder).bufferedStream as BufferedImageStream
                stream.reset()
                val parsers = secondary as ArrayList<*>
                return HeaderParserUtils.getType(tertiary as ArrayPool, stream, parsers)
            }
            else -> {
                val rewinder = tertiary as DataRewinder
                val arrayPool = primary as ArrayPool
                val parsers = secondary as ArrayList<*>
                val size = parsers.size
                var i = 0
                while (true) {
                    if (i >= size) {
                        return ImageType.UNKNOWN
                    }
                    val parser = parsers.get(i) as HeaderParser
                    var stream: BufferedImageStream? = null
                    val type = try {
                        stream = BufferedImageStream(FileInputStream(rewinder.rewindAndGet().fileDescriptor), arrayPool)
                        parser.getType(stream)
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close()
                            } catch (e: IOException) {
                                // ignored
                            }
                        }
                        // The descriptor is rewound after every parser, so the next parser reads
                        // from the start of the file.
                        rewinder.rewindAndGet()
                    }
                    if (type != ImageType.UNKNOWN) {
                        return type
                    }
                    i++
                }
            }
        }
    }

    /**
     * Sixteen bytes, the AES block size that CBC needs for its IV.
     */
    open fun getIvSize(): Int {
        return 16
    }

    /**
     * Finds the method by the name and parameter types held in the slots. When primary holds a
     * return type, a method whose return type cannot be assigned to it is discarded.
     */
    fun findMethod(type: Class<*>): Method? {
        var method = getPublicMethod(type, secondary as String?, tertiary as Array<Class<*>>?)
        if (method != null) {
            val returnType = primary as Class<*>?
            if (returnType != null && !returnType.isAssignableFrom(method.returnType)) {
                method = null
            }
        }
        return method
    }

    open fun createIvSpec(iv: ByteArray): AlgorithmParameterSpec {
        return IvParameterSpec(iv)
    }

    /**
     * Generic form that fills all three slots directly; roles such as the transcoder or the key
     * builder rely on it.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Kind 8 keeps the model in tertiary and the options in secondary, which is not the order of
     * the parameters.
     */
    constructor(source: LoadSource, model: Any?, options: Options) {
        kind = 8
        primary = source
        tertiary = model
        secondary = options
    }

    /**
     * Gets a key from the preferences which is encrypted with the KEK of the Android Keystore.
     * @param context  Application context
     * @param kek      Android Keystore supplied KEK
     */
    @Throws(Exception::class)
    constructor(context: Context, kek: KeyCipher) {
        // Loads the stored wrapped key and unwraps it with the KEK. If it is missing, or
        // unwrapping fails, a new random AES key is generated, wrapped with the keystore
        // certificate's public key and stored, replacing any earlier entry, so data encrypted
        // under the earlier key cannot be decrypted through this holder.
        kind = 1
        secondary = SecureRandom()
        val preferenceKey = getPreferenceKey()
        // Get key from preferences
        val prefs = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        val encryptedAndEncodedKey = prefs.getString(preferenceKey, null)
        // The cipher is created before the key is resolved, so it exists on both the unwrap path
        // and the generation path.
        primary = createCipher()
        if (encryptedAndEncodedKey != null) {
            try {
                tertiary = kek.unwrap(Base64.decode(encryptedAndEncodedKey, Base64.DEFAULT))
                return
            } catch (e: Exception) {
                Log.e("StorageCipher18Impl", "unwrap key failed", e)
            }
        }
        // Sixteen random bytes give an AES-128 key.
        val raw = ByteArray(16)
        (secondary as SecureRandom).nextBytes(raw)
        val secretKey = SecretKeySpec(raw, "AES")
        tertiary = secretKey
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = kek.keyAlias as String
        val certificate = keyStore.getCertificate(alias)
            ?: throw Exception("No certificate found under alias: $alias")
        val publicKey = certificate.publicKey
            ?: throw Exception("No key found under alias: $alias")
        val cipher = kek.getCipher()
        cipher.init(Cipher.WRAP_MODE, publicKey, kek.getParameterSpec())
        // save the wrapped key
        editor.putString(preferenceKey, Base64.encodeToString(cipher.wrap(secretKey), Base64.DEFAULT))
        // apply() writes the preference asynchronously; the new key is already in tertiary and
        // usable right away.
        editor.apply()
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        kind = 20
        primary = store
        secondary = factory
        tertiary = extras
    }

    /**
     * Kind 16: the raw stream is wrapped in a DataRewinder so it can be reset between header
     * parsing and bitmap decoding.
     */
    constructor(arrayPool: ArrayPool, stream: InputStream, parsers: ArrayList<*>) {
        kind = 16
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        tertiary = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        secondary = parsers
        primary = DataRewinder(stream, arrayPool)
    }

    /**
     * Kind 13 keeps the view in primary and a Holder of it in secondary. The tertiary value is
     * lazy and not synchronized, so it must be read from a single thread.
     */
    constructor(view: View) {
        kind = 13
        primary = view
        tertiary = lazy(LazyThreadSafetyMode.NONE, LambdaGroup(this, 29))
        secondary = Holder(view)
    }

    constructor(context: Context, typedArray: TypedArray) {
        kind = 23
        primary = context
        secondary = typedArray
    }

    /**
     * Kind 28 starts with an empty variable-widget list and a Measure object reused by every
     * measure() call.
     */
    constructor(container: ConstraintContainer) {
        kind = 28
        secondary = ArrayList<Any?>()
        primary = Measure()
        tertiary = container
    }

    /**
     * Kind 17 swaps slots compared with kind 16: the array pool is in primary and the rewinder
     * over the file descriptor is in tertiary.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>, arrayPool: ArrayPool) {
        kind = 17
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        primary = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        secondary = parsers
        tertiary = DataRewinder(descriptor)
    }

    constructor(function: Function1<*, *>, next: Function1<*, *>, handler: ResultHandler) {
        kind = 5
        primary = function
        secondary = next
        tertiary = handler
    }

    constructor(registry: SaveableRegistry, key: String, valueProvider: ValueProvider) {
        kind = 25
        primary = registry
        secondary = key
        tertiary = valueProvider
    }

    /**
     * Kind 11 runs the trie over each given code-point sequence with a limit of one emoji and
     * replaceAll true, so no glyph checks are made during construction.
     */
    constructor(metadata: EmojiMetadata, lock: Lock, glyphChecker: GlyphChecker, sequences: Set<*>) {
        kind = 11
        primary = lock
        secondary = metadata
        tertiary = glyphChecker
        if (!sequences.isEmpty()) {
            for (codePoints in sequences as Set<IntArray>) {
                val text = String(codePoints, 0, codePoints.size)
                val callback = SequenceCallback(text, 1)
                findEmojiSegments(text, 0, text.length, 1, true, callback)
            }
        }
    }

    /**
     * Kind 15 snapshots the state's current value in tertiary; isDone later compares against this
     * snapshot by identity.
     */
    constructor(state: ValueState, parent: MultiRoleHolder?) {
        kind = 15
        primary = state
        secondary = parent
        tertiary = state.value
    }

    /**
     * Kind 0 starts with the root as both the fixed root and the current node, and with an empty
     * parent stack.
     */
    constructor(root: LayoutNode) {
        kind = 0
        primary = root
        secondary = ArrayList<Any?>()
        tertiary = root
    }

    /**
     * Kind 7 stores the calling thread's Choreographer together with a frame callback adapter that
     * points back to this holder.
     */
    constructor(scheduler: FrameScheduler) {
        kind = 7
        primary = scheduler
        secondary = Choreographer.getInstance()
        tertiary = FrameCallbackAdapter(this)
    }

    /**
     * Kind 27 primitive set: the entries map, the primary entry and the annotations go into the
     * three slots.
     */
    constructor(
        entries: ConcurrentHashMap<*, *>,
        entriesInOrder: ArrayList<*>,
        primaryEntry: PrimitiveEntry?,
        annotations: MonitoringAnnotations,
        primitiveClass: Class<*>
    ) {
        kind = 27
        primary = entries
        secondary = primaryEntry
        tertiary = annotations
    }

    /**
     * Kind 14 gets only a lock, used by getLocale; kind 19 gets an empty ThreadMap reference and a
     * lock object for set/get; every other kind gets an emoji state machine, a default range and a
     * lock.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> tertiary = Lock(14)
            19 -> {
                primary = AtomicReference<Any?>(ThreadMaps.EMPTY)
                tertiary = Any()
            }
            else -> {
                primary = EmojiStateMachine()
                val range = Range()
                range.start = RangeDefaults.START
                range.end = RangeDefaults.END
                range.length = 0
                secondary = range
                tertiary = Lock(14)
            }
        }
    }

    constructor(job: EngineJob, callback: ResourceCallbackHolder, engine: Engine) {
        kind = 10
        tertiary = job
        secondary = callback
        primary = engine
    }

    /**
     * Kind 2 listener: the call is in tertiary, so the forwarding callbacks can reach its
     * executor, and the non-null observer is in primary.
     */
    constructor(call: ClientCall, observer: Listener<Any?>) {
        kind = 2
        tertiary = call
        com.google.common.base.Preconditions.checkNotNull(observer, "observer")
        primary = observer
    }

    /**
     * Kind 26 keyset handle: the keyset and its parsed entries, which must stay index-aligned with
     * the keyset's keys, plus empty monitoring annotations.
     */
    constructor(keyset: Keyset, entries: List<*>) {
        kind = 26
        primary = keyset
        secondary = entries
        tertiary = MonitoringAnnotations.EMPTY
    }
}
