/*
 * Holds three fixed public int constants, with no other state or behavior.
 */
package com.welsavel.ignite.encryption.uTRv.fhgzefngkexkdxotntgxghf;

public final class raylsmjlqqppaaqsuymuvvjjlwwls {

    public static final int CWTUKRTSYN = -1506952322;

    public static final int TFLCINTLQR = -635919121;

    public static final int UNQUANZEEW = -913880884;
}
