package i

internal class b : c {
    /**
     * Returns null for every input and never reads request or response.
     */
    override fun a(request: h0?, response: f0): d0? = null
}
