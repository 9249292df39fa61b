package listeners

/** Marks the sign-up host (nothing calls it). */
interface StepChangeListener
