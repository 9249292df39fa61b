package app.listeners

/** The activity hosting the tile details pager (checked by cast only). */
interface OnFragmentInteractionListener
