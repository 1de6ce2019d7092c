// Stand-in for an obfuscated kotlin.text part that c_2 extends. Nothing of its own is called; it
// passes the helpers of m_2 and below on to c_2.
package i5;

class o_2 extends m_2 {
}
