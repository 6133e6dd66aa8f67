package com.quanonia.application.expansion;

/**
 * 
 * Archivos de expansión.
 */
final class ExpansionFileInfo
{
	/** Archivo principal (OBB main) */
	public final boolean isMain;
	/** Versión de la aplicación/expansión */
	public final int fileVersion;
	/** Tamano esperado de los paquetes expansiones */
	public final long fileSize;
	
	/**
	 * 
	 * Inicializa los recursos de un paquete expansión.
	 */
	ExpansionFileInfo()
	{
		// A single main file; onCreate passes this version and size to Helpers.doesFileExist.
		this.isMain = true;
		this.fileVersion = 10800009;
		this.fileSize = -1;
	}
}
