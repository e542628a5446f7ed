package app.random

import java.io.Serializable

/**
 * Xorwow pseudo-random generator.
 *
 * This implementation is not cryptographically secure.
 */
class XorWowRandom(private var stateA: Int, private var stateB: Int, private var stateC: Int, private var stateD: Int, private var stateE: Int, private var addend: Int) : RandomBase(), Serializable {

    /**
     * Constructs a random generator using specified [seed1], [seed2]
     * and default values for the rest of initial state.
     */
    constructor(seed1: Int, seed2: Int) : this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4))

    init {
        // With an all-zero state the xor part stays zero, and the output is only the addend
        // sequence.
        require(stateA or stateB or stateC or stateD or stateE != 0) {
            "Initial state must have at least one non-zero element."
        }
        // Discards 64 outputs so that small or similar seeds spread through the whole state.
        repeat(64) { nextInt() }
    }

  
    override fun nextBits(bitCount: Int) = takeUpperBits(nextInt(), bitCount)

    
    override fun nextInt(): Int {
        var t = stateA
        t = t xor (t ushr 2)
        stateA = stateB
        stateB = stateC
        stateC = stateD
        val v = stateE
        stateD = v
        t = t xor (t shl 1) xor v xor (v shl 4)
        stateE = t
        addend += 362437
        return t + addend
    }

    private companion object

 
}
