// Substituto da classe base de eventos do FML.
package cpw.mods.fml.common.eventhandler;

public class Event {}
