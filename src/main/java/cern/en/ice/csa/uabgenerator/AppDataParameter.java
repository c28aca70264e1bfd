package cern.en.ice.csa.uabgenerator;

public class AppDataParameter extends Parameter
{
	// This class is a specific Parameter 
}
