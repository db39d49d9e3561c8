package markup

import app.tasks.Holder

/** Characters met while parsing; the holder keeps the ParseState. */
class ContentEvent(@JvmField val holder: Holder)
