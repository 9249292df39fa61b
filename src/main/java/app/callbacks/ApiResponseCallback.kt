package app.callbacks

/** The current sign-up step fragment as its activity holds it (no calls). */
interface ApiResponseCallback
