/*
 * Stand-in for the push SDK's obfuscated read context cn.jpush.b.a.a.h, which ByteUtil passes to
 * cn.jpush.android.util.g; the stand-in reader needs nothing from it.
 */
package cn.jpush.b.a.a;

public class h {
}
