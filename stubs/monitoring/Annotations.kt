// Tink's monitoring annotations under the name the project uses.
package monitoring

typealias Annotations = com.google.crypto.tink.internal.MonitoringAnnotations
