// Stand-in for an obfuscated kotlin.text part (the JVM number conversions) under which the i5
// helpers sit. Nothing of it is called; it only completes the class chain.
package i5;

class j_2 {
}
