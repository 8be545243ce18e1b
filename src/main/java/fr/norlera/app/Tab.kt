/*
 * Lists the app's five tabs, each with its French display title.
 */
package fr.norlera.app

enum class Tab(val title: String) { HOME("Accueil"), EVENTS("Agenda"), OFFERS("Bons plans"), MERCHANTS("Annuaire"), MAP("Carte") }
